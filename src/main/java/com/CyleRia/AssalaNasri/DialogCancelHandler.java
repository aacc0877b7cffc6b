package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled, keeping the flag in step.
 */
final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    private final Audio97348 audio;

    DialogCancelHandler(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
