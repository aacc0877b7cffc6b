/*
 * Turns user drags on the seek bar into seeks and elapsed-time updates; programmatic changes and
 * an unbound service are ignored.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	private final Audio97338 owner;

	ProgressSeekListener2(Audio97338 owner) {
		this.owner = owner;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if ((!fromUser) || (owner.audioService == null))
			return;
		// Only a playing playlist is seeked; the time label follows the thumb either way.
		if (owner.isPlayingPlaylist())
			owner.audioService.seekTo(progress);

		owner.setTimeCurrent(TimeFormatter.format(progress));
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
