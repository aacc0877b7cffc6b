/*
 * Runs on the main thread through the seek bar's postDelayed, and reposts owner.seekUpdater one
 * second after each pass while playing. With no service or no seek bar it does nothing and posts
 * nothing, so the chain must be started again from elsewhere.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97353's position tick: moves the seek bar and the elapsed time to the service's position,
 * and posts itself again a second later while playing.
 */
final class SeekUpdater implements Runnable {
	final Audio97353 owner;

	SeekUpdater(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void run() {
		if(owner.audioService!=null&&owner.seekBar!=null) {
			final int position=owner.audioService.getPosition();
			// A position of -1 means none is known; the label then shows 0:00.
			owner.seekBar.setProgress(position);
			owner.setCurrentTimeText(position!=-1?TimeFormatter.format(position):"0:00");
			if(owner.audioService.isPlaying()) {
				owner.seekBar.postDelayed(owner.seekUpdater,1000);
			}
		}
	}
}
