/*
 * Cancelling the dialog cancels a running loader with interruption allowed, clears the activity's
 * loader and getting state, and removes dialog 3. With no loader the cancel changes nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Cancels trackInfoTask, clears state, and removes dialog on cancel.
final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Audio97364 activity;

    CancelTaskListener4(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loader != null) {
            activity.loader.cancel(true);
            // Both clears run after cancel, so the activity holds no reference to the cancelled
            // loader.
            com.CyleRia.AssalaNasri.Audio97364.clearLoader(activity);
            com.CyleRia.AssalaNasri.Audio97364.clearGetting(activity);
            activity.removeDialog(3);
        }
    }
}
