/*
 * Audio97359's counterpart: any click on the attached dialog clears its showingTrackInfo flag,
 * regardless of the button id.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class PlaybackListDialogClickListener implements DialogInterface.OnClickListener {
    final Audio97359 activity;

    PlaybackListDialogClickListener(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.showingTrackInfo = false;
    }
}
