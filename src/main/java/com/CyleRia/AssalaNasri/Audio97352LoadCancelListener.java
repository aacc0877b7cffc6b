/*
 * Cancel listener for the Audio97352 loading dialog: it stops the running load and resets the
 * request state that the task and the screen share through loadTask and trackInfoItem.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the loading dialog is cancelled.
 */
final class Audio97352LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio97352 activity;
    Audio97352LoadCancelListener(final Audio97352 activity)
    {
        this.activity = activity;
    }
    
    // Interface
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no load task running, the cancel leaves the dialog and state alone.
        if (this.activity.loadTask != null)
        {
            // cancel(true) may interrupt the loading thread, and the task then skips its result
            // callback.
            this.activity.loadTask.cancel(true);
            // Clearing both references lets the next track info request start fresh instead of
            // finding a stale task or item.
            this.activity.loadTask = null;
            this.activity.trackInfoItem = null;
            // removeDialog drops the managed loading dialog entirely, so the next showDialog for
            // it creates a new one.
            this.activity.removeDialog(3);
        }
    }
}
