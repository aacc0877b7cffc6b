package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed, the same as a cancel.
 */
final class DialogDismissHandler implements DialogInterface.OnClickListener {
    private final Audio97348 audio;

    DialogDismissHandler(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
