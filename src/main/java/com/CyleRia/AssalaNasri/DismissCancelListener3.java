/*
 * When the dialog is cancelled, clears showingTrackInfo, matching what DialogDismissClickListener
 * does for a button press.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DismissCancelListener3
        implements DialogInterface.OnCancelListener {
    final Audio97360 activity;

    DismissCancelListener3(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
