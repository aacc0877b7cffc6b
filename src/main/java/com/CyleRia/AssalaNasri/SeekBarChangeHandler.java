/*
 * Reacts only to user drags. The service seeks to the new progress only while isPlayingPlaylist
 * holds, but the elapsed time label updates either way. Programmatic setProgress calls, such as
 * those from ProgressUpdateTask, pass fromUser as false and are ignored.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    private final Audio97348 audio;

    SeekBarChangeHandler(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio97348.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
