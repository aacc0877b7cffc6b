/*
 * Cancelling the attached dialog clears Audio97359's showingTrackInfo flag; nothing else is
 * undone.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class PlaybackListLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio97359 activity;

    PlaybackListLoadCancelListener(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
