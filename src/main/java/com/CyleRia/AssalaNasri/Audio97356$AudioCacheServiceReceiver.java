/*
 * A broadcast receiver that holds an Audio97356 reference and ignores every broadcast it receives,
 * because its onReceive body is empty.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97356$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio97356 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
