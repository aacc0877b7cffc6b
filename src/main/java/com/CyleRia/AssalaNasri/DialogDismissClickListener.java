/*
 * Any button of the dialog clears the activity's showingTrackInfo flag; the which argument is
 * ignored, so every button acts the same.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogDismissClickListener
        implements DialogInterface.OnClickListener {
    final Audio97360 activity;

    DialogDismissClickListener(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
