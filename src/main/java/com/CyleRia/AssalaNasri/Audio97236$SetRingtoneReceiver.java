/*
 * Matches the two ringtone service results by action. Both branches are empty, so the receiver
 * only takes the broadcasts that onStart registers it for.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone results but shows no feedback for success or for failure.
 */
public class Audio97236$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio97236 activity;

   public Audio97236$SetRingtoneReceiver(Audio97236 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
         // No feedback is shown when the ringtone was set.
      } else if("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
         // No feedback is shown on errors either.
      }

   }
}
