/*
 * A broadcast receiver holding an Audio97353 reference whose onReceive takes no action for any
 * intent.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97353$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio97353 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
