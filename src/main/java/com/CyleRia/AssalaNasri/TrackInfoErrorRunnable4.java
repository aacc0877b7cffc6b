/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio97346 activity;

    TrackInfoErrorRunnable4(Audio97346 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
