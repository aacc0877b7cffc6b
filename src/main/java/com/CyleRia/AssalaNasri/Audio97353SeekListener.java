/*
 * Seek bar callbacks for Audio97353; all the work happens in onProgressChanged, and the touch
 * callbacks are empty.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

/**
 * Audio97353's seek bar listener: a drag by the user seeks the service when it plays this
 * screen's playlist, and the elapsed time follows the thumb.
 */
final class Audio97353SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio97353 owner;

	Audio97353SeekListener(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
		// Only user drags seek; the screen's own setProgress calls land here too.
		if(fromUser&&owner.audioService!=null) {
			// A service playing another playlist is never seeked, though the time text below still
			// follows the thumb.
			if(owner.isPlayingOurPlaylist()) {
				owner.audioService.seekTo(progress);
			}
			owner.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need nothing, since every progress change during a drag already seeks.
	 */
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
