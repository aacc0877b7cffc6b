/*
 * When the dialog this listener is attached to is cancelled, it cancels any pending track-info
 * task, resets the track-info view and data, and removes dialog 3.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio97346 activity;

    LoadCancelListener2(Audio97346 audio) {
        this.activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.pendingInfoTask != null) {
            // The true argument lets the task's running thread be interrupted.
            this.activity.pendingInfoTask.cancel(true);
            // When no task is pending, none of these steps run.
            this.activity.updateTrackInfoView();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
