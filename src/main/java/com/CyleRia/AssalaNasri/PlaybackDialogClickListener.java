/*
 * Clears Audio97358's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whatever id is passed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class PlaybackDialogClickListener implements DialogInterface.OnClickListener {
    final Audio97358 activity;

    PlaybackDialogClickListener(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.showingTrackInfo = false;
    }
}
