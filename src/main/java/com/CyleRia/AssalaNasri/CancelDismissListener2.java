package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled.
final class CancelDismissListener2 implements DialogInterface.OnCancelListener {
    final Audio97364 activity;

    CancelDismissListener2(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog (back key or an outside touch) clears the flag that showDialog
        // set.
        activity.showingTrackInfo = false;
    }
}
