/*
 * When the loading dialog is cancelled, it cancels infoTask with interruption allowed, clears the
 * task and the track info item, and removes dialog 3. A null infoTask makes the whole handler do
 * nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    private final Audio97348 audio;

    LoadCancelListener3(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio97348.clearInfoTask(audio);
            Audio97348.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }
}
