/*
 * Holds an Audio97357 reference in audio and treats every broadcast it receives as a no-op.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97357$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio97357 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
