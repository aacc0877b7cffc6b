/*
 * Only user-made progress changes act, and only with a service present. The time text always
 * follows the thumb, while the service seeks only when isPlayingCurrentPlaylist is true. Changes
 * made by code are ignored.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
	SeekBarListener7(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
		if (z && this.activity.audioService != null) {
			if (this.activity.isPlayingCurrentPlaylist()) {
				this.activity.audioService.seekTo(i);
			}
			this.activity.setCurrentTime(this.activity.formatTime(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
