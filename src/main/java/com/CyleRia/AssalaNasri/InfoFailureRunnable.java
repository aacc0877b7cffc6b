/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched; it touches the UI,
 * so it must run on the main thread.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class InfoFailureRunnable
        implements Runnable {
    final Audio97360 activity;

    InfoFailureRunnable(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
