/*
 * Turns user drags on the seek bar into seeks and time-label updates for an Audio97360 activity.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListener5
        implements SeekBar.OnSeekBarChangeListener {
    final Audio97360 activity;

    ProgressSeekListener5(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for setProgress calls from code, so ticks from the progress runnable
        // never seek; the label updates even when another playlist is playing.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio97360.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
