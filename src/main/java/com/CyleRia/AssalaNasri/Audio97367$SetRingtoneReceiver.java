/*
 * Receives the ringtone service's success and failure broadcasts for the audio list activity,
 * which registers it in onStart; both actions are accepted and ignored, so no outcome reaches the
 * user from here.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97367$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio97367 activity;

	public Audio97367$SetRingtoneReceiver(
			Audio97367 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		}
		else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
	
}
