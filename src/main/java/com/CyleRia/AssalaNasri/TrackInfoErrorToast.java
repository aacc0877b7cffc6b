/*
 * Removes dialog 3 from a PlayerActivity and shows the unable_to_get_track_info message as a long
 * toast; it must run on a thread with a Looper.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

// Track info error toast
@SuppressWarnings("all")
final class TrackInfoErrorToast implements Runnable
{
    final PlayerActivity activity;
    
    TrackInfoErrorToast(PlayerActivity playerActivity)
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
