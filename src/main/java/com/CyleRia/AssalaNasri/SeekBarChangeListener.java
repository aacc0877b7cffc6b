/*
 * Handles user drags on the seek bar: the service seeks only when this playlist is playing, but
 * the time text follows the thumb either way.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio97345 owner;
	
	SeekBarChangeListener(Audio97345 owner) {
		this.owner = owner;
	}
	
	// Jump to the position specified in the progress bar
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set by code, such as the once-a-second updater, is ignored so it never triggers
		// a seek.
		if (fromUser && owner.audioService != null) {

			if (owner.isCurrentPlaylistPlaying()) {
				owner.audioService.seekTo(progress);
			}
			owner.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Don't care
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Don't care
	}
}
