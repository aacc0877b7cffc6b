/*
 * Listens for the ringtone service's set and error broadcasts for the player activity; it compares
 * the action string but changes neither the activity nor any view.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97348$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio97348 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
		}
	}

	public Audio97348$SetRingtoneReceiver(Audio97348 activity) {
		this.activity = activity;
	}
}
