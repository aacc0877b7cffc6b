/*
 * Failure path for track info: it closes dialog 3 and shows a long toast.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Closes Audio97325's wait dialog and tells that the track info could not be had (no track was
 * chosen).
 */
final class NoTrackInfoRunnable implements Runnable
{
    private final Audio97325 activity;

    NoTrackInfoRunnable(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // No info fields or task references are touched here; only the dialog and the message
        // change.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
