/*
 * Reacts only to user drags on the seek bar. With an audio service present, it shows the dragged
 * time, and it seeks only when the service is playing this screen's playlist.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio97354 owner;

	SeekBarListener3(final Audio97354 owner) {
		this.owner=owner;
	}

	public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
		if(fromUser) {
			if(owner.audioService!=null) {
				if(owner.isPlayingOurPlaylist()) {
					owner.audioService.seekTo(progress);
				}
				owner.setCurrentTimeText(Audio97354.getTimeString(progress));
			}
		}
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
