/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService for the Audio97325
 * activity that registers it in onStart; it matches both actions, but neither branch changes the
 * activity.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97325$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio97325 activity;

    public Audio97325$SetRingtoneReceiver(Audio97325 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        } else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
