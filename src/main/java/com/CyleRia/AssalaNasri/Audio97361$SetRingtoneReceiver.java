/*
 * A broadcast receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts; its handler
 * compares the action with both names but changes no state for either.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97361$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio97361 activity;

    public Audio97361$SetRingtoneReceiver (Audio97361 activity) {
        super ();
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction ();

        if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
        }
    }
}
