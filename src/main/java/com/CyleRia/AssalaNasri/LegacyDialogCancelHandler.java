/*
 * Clears infoShown when the info dialog is cancelled by back press or an outside touch, keeping
 * the flag in step with the dialog.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LegacyDialogCancelHandler implements DialogInterface.OnCancelListener {
    private final Audio97347 audio;

    LegacyDialogCancelHandler(Audio97347 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.infoShown = false;
    }
}
