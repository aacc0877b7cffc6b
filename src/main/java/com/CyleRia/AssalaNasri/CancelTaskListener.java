/*
 * When a dialog is cancelled, stops the activity's load task, resets its track state and track
 * info, and removes dialog 3. If no load task is set, none of these steps run and the dialog is
 * left as it is.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Task cancel listener
@SuppressWarnings("all")
final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final PlayerActivity activity;
    
    CancelTaskListener(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // The reset and the dialog removal both depend on this check.
        if (activity.loadTask != null)
        {
            activity.loadTask.cancel(true);
            
            PlayerActivity.resetTrackState(activity);
            PlayerActivity.clearTrackInfo(activity);
            
            activity.removeDialog(3);
        }
    }
}
