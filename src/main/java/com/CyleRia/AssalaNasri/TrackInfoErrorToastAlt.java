/*
 * Removes dialog 3 from a PlayerActivityAlt and shows a long error toast; Toast needs a Looper
 * thread, such as the UI thread.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

// Track info error toast
@SuppressWarnings("all")
final class TrackInfoErrorToastAlt implements Runnable
{
	final PlayerActivityAlt activity;
	
	TrackInfoErrorToastAlt(PlayerActivityAlt playerActivity)
	{
		activity = playerActivity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
