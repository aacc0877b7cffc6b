/*
 * Only changes made by the user count. setProgress calls from the position code arrive with
 * fromUser false and are ignored. The start and stop tracking callbacks do nothing.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

/**
 * Seeks the player when the user moves the seek bar while the service plays this screen's
 * playlist; the elapsed time follows the thumb.
 */
final class Audio97356_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio97356 activity;

	Audio97356_SeekBarListener(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingOurPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The label follows the thumb even when the service plays another playlist; in that
			// case no seek happens.
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
