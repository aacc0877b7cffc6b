package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

/**
 * Propagates user seek gestures to the audio service and updates
 * the time display. Ignores programmatic progress changes.
 */
final class SeekBarListener22
			implements SeekBar.OnSeekBarChangeListener {
	final Audio97358 audio;

	SeekBarListener22(Audio97358 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(
			SeekBar seekBar,
			int progress,
			boolean fromUser) {
		// Programmatic setProgress calls come in with fromUser false and must not seek again, or
		// progress updates would loop back into the service.
		if (!fromUser || audio.audioService == null)
			return;
		// Seeking goes to the service only when it plays this playlist, but the time label still
		// follows the thumb.
		if (audio.isPlayingPlaylist()) {
			audio.audioService.seekTo(
				progress);
		}
		audio.setCurrentTime(
			TimeFormatter.format(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Empty: required by OnSeekBarChangeListener
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Empty: required by OnSeekBarChangeListener
	}
}
