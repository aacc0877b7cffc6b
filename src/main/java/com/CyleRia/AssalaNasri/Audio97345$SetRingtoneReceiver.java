/*
 * Receives the ringtone service's set and error broadcasts for the owning Audio97345 and takes no
 * action on either.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97345$SetRingtoneReceiver extends BroadcastReceiver
{
	public Audio97345$SetRingtoneReceiver(Audio97345 owner)
	{
		super();
		this.owner = owner;
	}

	final Audio97345 owner;

	@Override
	public void onReceive(Context context, Intent received)
	{
		String action = received.getAction();

		// Both actions match the filter that Audio97345.onStart registers, and both are ignored.
		if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do
		}
		else if("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do
		}
	}
}
