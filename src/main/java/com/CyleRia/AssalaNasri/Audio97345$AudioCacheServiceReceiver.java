/*
 * A broadcast receiver that keeps a package-visible Audio97345 reference and ignores every
 * broadcast it receives.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97345$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio97345 owner;

	@Override
	public void onReceive(Context context, Intent received)
	{
		// Nothing to do
	}
}
