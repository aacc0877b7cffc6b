/*
 * A broadcast receiver for the audio activity whose handler only reads its activity reference and
 * calls the static cache-debug check, which returns false.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97361$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio97361 activity;

        @Override
        public void onReceive (Context context, Intent intent) {
            Audio97361 activity = this.activity;
            Audio97361.isCacheDebugEnabled ();
        }
}
