/*
 * Listens for the ringtone service's success and error actions; onReceive compares the action with
 * the success name and then with the error name, but takes no further action for either result.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97364$SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio97364 activity;
		
		public Audio97364$SetRingtoneReceiver(
				Audio97364 activity1
				)
		{
			super();
			activity = activity1;
		}

		@Override
		public void onReceive(
				Context context,
				Intent  intent) 
		{
			String action = intent.getAction();
			if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
