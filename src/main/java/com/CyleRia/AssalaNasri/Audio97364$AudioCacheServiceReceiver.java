/*
 * Receives audio cache service broadcasts but changes nothing: onReceive only calls the activity's
 * static debug check, which returns false, and ignores the result.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97364$AudioCacheServiceReceiver extends BroadcastReceiver
    {
    	Audio97364 activity;

		@Override
		public void onReceive(
				Context context, 
				Intent  updateBroadcast) 
		{
			Audio97364.isDebugEnabled();
		}
    }
