/*
 * Broadcast receiver that keeps a reference to an owning Audio97237 screen; its onReceive ignores
 * every broadcast it is given.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97237$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio97237 owner;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Cache broadcasts trigger no update here.
   }
}
