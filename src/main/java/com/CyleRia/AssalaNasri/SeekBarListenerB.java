/*
 * Handles user seek-bar drags only. When an audio service exists, it updates the time text and
 * seeks, but only if the service plays this screen's playlist.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class SeekBarListenerB implements SeekBar.OnSeekBarChangeListener {
	final Audio97355 owner;

	SeekBarListenerB(final Audio97355 owner) {
		this.owner=owner;
	}

	public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
		if(fromUser) {
			if(owner.audioService!=null) {
				if(owner.isPlayingOurPlaylist()) {
					owner.audioService.seekTo(progress);
				}
				owner.setCurrentTimeText(Audio97355.getTimeString(progress));
			}
		}
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
