package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Clears the track info flag when a dialog button is clicked.
final class DismissClickListener3 implements DialogInterface.OnClickListener {
    final Audio97364 activity;

    DismissClickListener3(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button, whatever which is, clears the flag.
        activity.showingTrackInfo = false;
    }
}
