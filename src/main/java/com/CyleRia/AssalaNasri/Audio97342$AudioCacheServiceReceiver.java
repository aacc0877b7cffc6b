/*
 * Holds an owner field but handles no cache broadcast; every intent it receives is left without
 * effect.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97342$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio97342 owner;

    /**
     * Does nothing.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling here
    }
}
