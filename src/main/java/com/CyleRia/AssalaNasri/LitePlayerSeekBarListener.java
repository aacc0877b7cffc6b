/*
 * Lets a seek bar drag in Audio97347 move playback and the time label.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class LitePlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio97347 activity;

    LitePlayerSeekBarListener(Audio97347 audio) {
	activity= audio;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Programmatic setProgress calls arrive with fromUser false and are ignored, so position
	// updates never seek.
	if (fromUser && activity.audioService != null) {
	    if (activity.isPlaybackActive()) {
		activity.audioService.seekTo(progress);
	    }
	    // The label follows the drag even when playback is not active and no seek happens.
	    activity.setCurrentTime(Audio97347.formatTime(progress));
	}
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
