/*
 * Lets a seek bar drag in Audio97346 seek the player and update the shown time.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio97346 activity;

    PlayerSeekBarListener(Audio97346 audio) {
	activity= audio;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Calls from setProgress have fromUser false, so only user drags seek; this check also
	// requires a bound service.
	if (fromUser && activity.audioService != null) {
	    if (activity.isPlaybackActive()) {
		activity.audioService.seekTo(progress);
	    }
	    // The label is updated even when the seek is skipped because playback is not active.
	    activity.setCurrentTime(Audio97346.formatTime(progress));
	}
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
