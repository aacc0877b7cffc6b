/*
 * Forms a self-rescheduling loop through owner.seekUpdater on the seek bar's message queue. A
 * missing service or seek bar makes the run do nothing and post nothing, which also ends the loop.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97355's position tick: moves the seek bar and the elapsed time to the service's position,
 * and posts itself again a second later while playing.
 */
final class Audio97355ProgressUpdateRunnable implements Runnable {
	final Audio97355 owner;

	Audio97355ProgressUpdateRunnable(final Audio97355 owner) {
		this.owner=owner;
	}

	/**
	 * Updates the seek bar once a second, and stops rescheduling as soon as playback stops.
	 */
	public final void run() {
		if(owner.audioService!=null) {
			if(owner.seekBar!=null) {
				// The position is read once per run and feeds both the bar and the label.
				final int currentTime=owner.audioService.getPosition();
				// A position of -1 means none is known; the bar gets -1 and the label shows 0:00.
				if(currentTime!=-1) {
					owner.seekBar.setProgress(currentTime);
					owner.setCurrentTimeText(Audio97355.getTimeString(currentTime));
				} else {
					owner.seekBar.setProgress(currentTime);
					owner.setCurrentTimeText("0:00");
				}
				// isPlaying is checked after the update, so the last tick before a pause still
				// shows the final position.
				if(owner.audioService.isPlaying()) {
					// Reposts itself only while playing, so a paused track ends the loop.
					owner.seekBar.postDelayed(owner.seekUpdater,1000);
				}
			}
		}
	}
}
