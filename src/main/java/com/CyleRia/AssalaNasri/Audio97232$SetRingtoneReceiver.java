/*
 * Receives SetRingtoneService's result broadcasts for Audio97232. onReceive compares the action
 * with the ringtone-set and error actions but takes no step for either, so no activity state
 * changes.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97232$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio97232 activity;

    public Audio97232$SetRingtoneReceiver(Audio97232 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
        }
    }
}
