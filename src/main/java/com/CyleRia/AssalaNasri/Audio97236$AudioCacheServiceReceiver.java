/*
 * Receives cache broadcasts and ignores them; its owner field is never assigned within this class.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered anywhere in the shown code.
 */
public class Audio97236$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio97236 owner;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Cache broadcasts trigger no update here.
   }
}
