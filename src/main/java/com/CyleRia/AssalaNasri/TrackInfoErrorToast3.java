package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/** Shows an error toast when track info cannot be loaded. */
final class TrackInfoErrorToast3 implements Runnable
{
    /** Outer Audio instance. */
    final Audio97361 audio;

    /**
     * Creates the error toast runnable.
     *
     * @param audio The Audio activity.
     */
    TrackInfoErrorToast3(final Audio97361 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Removes the loading dialog first, so the toast is not left behind a spinner that no
        // longer has work.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}//end class
