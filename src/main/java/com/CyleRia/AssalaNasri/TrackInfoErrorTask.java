/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * Audio97348 screen as the toast's context.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    private final Audio97348 audio;

    TrackInfoErrorTask(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
