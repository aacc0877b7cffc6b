/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the activity is started
 * and ignores both, so the user sees nothing beyond the toasts shown in setRingtone().
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97351$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio97351 owner;

    public Audio97351$SetRingtoneReceiver(final Audio97351 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Both results are received while started, but neither changes the UI.
        String action = intent.getAction();
        // Neither result is shown to the user
        if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
