package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

/**
 * Listener that gets notified when the user changes the position in the current
 * track.
 *
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	SeekBarListener(Audio97232 audio) {

		this.audio = audio;
	}


	/**
	 * Progress values are passed to seekTo and format unchanged, so the seek bar and the service
	 * have to use the same unit.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int current, boolean fromUser) {
		// if the seek bar change came from the user (events are also sent when
		// the audio engine is updating the seek bar) then jump the audio engine
		// to the indicated position
		if (fromUser && audio.audioService != null) {
			// The elapsed label updates even when the player is not ready to seek.
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(current);
			}
			// display new time
			audio.setCurrentTime(Audio97232.formatTime(current));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// don't care about this event
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// don't care about this event

	}
}
