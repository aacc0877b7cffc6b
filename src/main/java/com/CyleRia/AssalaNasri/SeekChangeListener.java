/*
 * Moves playback and the time label on the Audio97363 screen as the user drags the seek bar.
 * Changes set by code, or made while no audio service is bound, are ignored.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	
	SeekChangeListener(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	
	
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			
			
			// The time label is updated even when seekTo is skipped because no playlist is
			// playing.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setTimeCurrentText(Audio97363.formatTime(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
