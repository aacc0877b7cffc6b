/*
 * Listens for the ringtone service's success and error broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; both actions are matched but lead to no
 * further work.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97338$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio97338 activity;
	
	public Audio97338$SetRingtoneReceiver(Audio97338 activity) {
		super();
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
		}		
	}
}
