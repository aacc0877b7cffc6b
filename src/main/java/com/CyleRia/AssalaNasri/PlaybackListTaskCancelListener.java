/*
 * On cancel of the attached dialog, this cancels Audio97359's track-info task with interruption
 * allowed, clears it and the pending item, and removes dialog 3. With no task set, it does
 * nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class PlaybackListTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio97359 activity;

    PlaybackListTaskCancelListener(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
