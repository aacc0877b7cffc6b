/*
 * Receives broadcasts for Audio97232, but onReceive only calls the static trace check, which
 * returns false, so nothing changes.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97232$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio97232 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio97232.isTraceEnabled();
	}
}
