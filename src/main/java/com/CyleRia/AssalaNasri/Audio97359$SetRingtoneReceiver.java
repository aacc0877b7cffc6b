/*
 * Receives SetRingtoneService's broadcasts for the activity passed to its constructor; the
 * ringtone-set and error actions are told apart, and neither branch changes any state.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97359$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio97359 owner;

	public Audio97359$SetRingtoneReceiver(Audio97359 audio) {
		super();
		owner = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {

		}

		else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
