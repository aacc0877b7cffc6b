/*
 * Cancelling the attached dialog clears Audio97358's showingTrackInfo flag and has no other effect
 * here.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class PlaybackLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio97358 activity;

    PlaybackLoadCancelListener(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
