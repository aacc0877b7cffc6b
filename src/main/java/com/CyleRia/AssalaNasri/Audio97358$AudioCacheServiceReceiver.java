/*
 * Broadcast receiver for the audio list activity whose onReceive ignores every intent it is given,
 * so no state changes here.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97358$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio97358 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
