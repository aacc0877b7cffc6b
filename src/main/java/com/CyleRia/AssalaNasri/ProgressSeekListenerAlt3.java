/*
 * Lets the user seek through an Audio97361 activity's seek bar; touch start and stop do nothing.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt3
        implements SeekBar.OnSeekBarChangeListener {
    final Audio97361 activity;

    ProgressSeekListenerAlt3(Audio97361 audio97361) {
        this.activity = audio97361;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes act, and only with a service. The service seeks just when this
        // playlist is playing, while the time label follows the thumb in any case.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio97361.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
