/*
 * Runnable that closes Audio97359's dialog 3 and shows a long toast reporting that the track info
 * could not be obtained.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class PlaybackListInfoErrorNotifier implements Runnable {
    final Audio97359 activity;

    PlaybackListInfoErrorNotifier(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
