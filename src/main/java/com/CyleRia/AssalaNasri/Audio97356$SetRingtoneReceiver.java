/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts but takes no action on
 * either. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97356$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio97356 activity;
	
	public Audio97356$SetRingtoneReceiver(Audio97356 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
    	if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	} else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
    	}
	}
}
