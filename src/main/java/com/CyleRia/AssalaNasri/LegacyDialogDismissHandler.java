/*
 * Clears infoShown when any dialog button is pressed; the which argument is ignored, so every
 * button has the same effect.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LegacyDialogDismissHandler implements DialogInterface.OnClickListener {
    private final Audio97347 audio;

    LegacyDialogDismissHandler(Audio97347 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.infoShown = false;
    }
}
