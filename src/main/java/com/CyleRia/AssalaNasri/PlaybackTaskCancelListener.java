/*
 * On cancel of the attached dialog, this interrupts and drops Audio97358's infoTask, clears the
 * pending item and removes dialog 3. When no task is set, the cancel does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class PlaybackTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio97358 activity;

    PlaybackTaskCancelListener(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
