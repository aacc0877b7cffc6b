/*
 * Only user drags act here. The time label always follows the dragged progress, while the service
 * seeks only when isPlayingPlaylist is true. Programmatic setProgress calls, such as those from
 * the progress updater, arrive with fromUser false and are ignored. Touch start and stop do
 * nothing.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

// SeekBarListener — Seeks on user drag and updates the time label immediately.
final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio97365 activity;

    SeekBarListener6(Audio97365 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(com.CyleRia.AssalaNasri.Audio97365.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
    }
}
