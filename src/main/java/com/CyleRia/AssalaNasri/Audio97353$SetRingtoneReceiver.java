/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, registered by the activity in
 * onStart; onReceive reads the action and compares it with both but changes no state and shows
 * nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97353$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio97353 audio;

    public Audio97353$SetRingtoneReceiver(Audio97353 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = null;

        action = intent.getAction();
        if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
        }

    }

}
