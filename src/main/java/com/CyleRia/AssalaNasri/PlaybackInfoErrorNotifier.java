/*
 * Runnable that removes Audio97358's dialog 3 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class PlaybackInfoErrorNotifier implements Runnable {
    final Audio97358 activity;

    PlaybackInfoErrorNotifier(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
