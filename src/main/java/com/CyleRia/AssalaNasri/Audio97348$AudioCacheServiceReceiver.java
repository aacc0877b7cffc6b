/*
 * Holds a reference to the player activity; its receive callback changes neither the intent nor
 * the activity.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97348$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio97348 activity;

    @Override
    public void onReceive( Context context, Intent intent ) {
    }
}
