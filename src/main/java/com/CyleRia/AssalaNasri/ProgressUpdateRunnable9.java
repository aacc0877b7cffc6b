/*
 * Each run copies the service's playback position into the seek bar and the current-time text,
 * then schedules progressUpdater again after 1000 ms, but only while the service is playing.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable9 implements Runnable {
	ProgressUpdateRunnable9(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int position = this.activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
				// a formatted time.
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(this.activity.formatTime(position));
				} else {
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
					return;
				}
				return;
			}
			// Without a seek bar nothing is updated or reposted.
		}
	}
}
