/*
 * Keeps the Audio97357 activity in audio. onReceive compares the action with the ringtone
 * service's RINGTONE_SET and ERROR actions, and neither comparison changes any state.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97357$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio97357 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
		}
	}

	public Audio97357$SetRingtoneReceiver(Audio97357 audio) {
		this.audio = audio;
	}
}
