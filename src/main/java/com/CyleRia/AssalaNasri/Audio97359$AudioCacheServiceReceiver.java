/*
 * Broadcast receiver tied to an activity through its owner field; onReceive reads that field and
 * changes no state.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97359$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio97359 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio97359 localOwner = owner;
	}
}
