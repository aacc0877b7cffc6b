package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ringtone results are received, but the screen does not change for them.
 */
public class Audio97358$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio97358 activity;

    public Audio97358$SetRingtoneReceiver(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to update once the ringtone is set.
        } else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown by this screen.
        }
    }
}
