package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancels the running load and resets the info state when dialog 3 is cancelled.
 */
final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    private final Audio97348 audio;

    LoadCancelListener3(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task, the cancel leaves dialog and state unchanged.
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            Audio97348.prepareInfoDialog(audio);
            Audio97348.clearInfoState(audio);
            audio.removeDialog(3);
        }
    }
}
