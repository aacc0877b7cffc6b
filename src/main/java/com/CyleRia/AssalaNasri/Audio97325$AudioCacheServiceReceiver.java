/*
 * Receives broadcasts for an Audio97325 activity that it holds in a package-visible field; each
 * delivery only reads that field into a local.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97325$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio97325 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Audio97325 currentActivity = activity;
    }
}
