/*
 * Clears the activity's showingTrackInfo flag on any button press; which button was pressed is not
 * checked.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio97346 activity;

    DialogClickListener3(Audio97346 audio) {
        this.activity = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.activity.showingTrackInfo = false;
    }
}
