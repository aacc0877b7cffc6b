package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

/** Callback for seek bar. */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates a seek bar listener object.
     *
     * @param activity The Audio activity running the seek bar.
     */
    SeekBarListener5(final Audio97362 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar bar, final int progress,
        final boolean fromUser)
    {
        //if user generated change and player ready
        if (fromUser && audio.audioService != null)
        {
            //seek only if this playlist is playing
            if (audio.isPlayingThisPlaylist())
            {
                // A seek is sent only when this playlist is the one playing. The time label still
                // follows the bar.
                audio.audioService.seekTo(progress);
            }

            audio.setCurrentTime(Audio97362.millisToMinutesAndSeconds(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar bar)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar bar)
    {
    }
}//end class
