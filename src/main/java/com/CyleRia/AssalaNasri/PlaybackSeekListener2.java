/*
 * Seek-bar listener for Audio97359 that reacts only to user drags while an audio service is set.
 * It seeks the service when that service plays this playlist, and updates the time label either
 * way.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class PlaybackSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio97359 activity;

    PlaybackSeekListener2(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress, as in the progress updater, arrive with fromUser false and
        // are ignored.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isServicePlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
