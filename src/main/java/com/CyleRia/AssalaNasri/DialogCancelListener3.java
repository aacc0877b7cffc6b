/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio97346 activity;

    DialogCancelListener3(Audio97346 audio) {
        this.activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
