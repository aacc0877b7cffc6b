/*
 * Copies the service's playback position to the seek bar and time text, then reposts
 * owner.seekUpdater one second later while playing, so updates stop once playback stops.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable6 implements Runnable {
	final Audio97354 owner;

	ProgressUpdateRunnable6(final Audio97354 owner) {
		this.owner=owner;
	}

	public final void run() {
		if(owner.audioService!=null) {
			if(owner.seekBar!=null) {
				final int currentTime=owner.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the text shows 0:00.
				if(currentTime!=-1) {
					owner.seekBar.setProgress(currentTime);
					owner.setCurrentTimeText(Audio97354.getTimeString(currentTime));
				} else {
					owner.seekBar.setProgress(currentTime);
					owner.setCurrentTimeText("0:00");
				}
				if(owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.seekUpdater,1000);
				}
			} else {
				Audio97354.getLogTag();
			}
		}
	}
}
