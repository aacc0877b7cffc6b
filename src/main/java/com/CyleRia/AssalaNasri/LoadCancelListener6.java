/*
 * Cancelling the dialog interrupts a running infoTask, drops it and the pending item, and removes
 * dialog 3; with no infoTask the cancel does nothing here.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LoadCancelListener6
        implements DialogInterface.OnCancelListener {
    final Audio97360 activity;

    LoadCancelListener6(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
