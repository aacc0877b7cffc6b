/*
 * Moves playback and the time label on the Audio97364 screen as the user drags its seek bar. Only
 * changes made by the user act, and only while an audio service is bound.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class AltSeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	
	AltSeekChangeListener(Audio97364 activity) {
		this.activity = activity;
	}
	
	final Audio97364 activity;
	
	
	
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			
			
			// The label follows the thumb even when seekTo is skipped because no playlist is
			// playing.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(Audio97364.formatTime(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
