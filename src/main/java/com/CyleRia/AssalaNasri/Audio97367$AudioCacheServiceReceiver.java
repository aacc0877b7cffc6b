/*
 * Broadcast receiver tied to the audio list activity that ignores every intent it receives.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97367$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio97367 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing to do
	}
	
}
