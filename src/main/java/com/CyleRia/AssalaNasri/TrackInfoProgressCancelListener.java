/*
 * Does nothing unless a task is set. cancel(true) also interrupts the task's thread if it is
 * running. infoTask and gettingTrackItem are then cleared, and removeDialog(3) drops the saved
 * dialog so the next showDialog creates it again.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancels Audio97325's track info task when its wait dialog is cancelled.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
    private final Audio97325 activity;

    TrackInfoProgressCancelListener(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.gettingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
