/*
 * Polls the service position into the seek bar and time label, reposting owner.positionUpdater one
 * second later while playback continues, so polling stops on its own.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable implements Runnable {
	private final Audio97338 owner;

	ProgressUpdateRunnable(Audio97338 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (this.owner.audioService == null)
			return;
		if (this.owner.seekBar != null) {
			int progress = this.owner.audioService.getPosition();
			// A position of -1 shows 0:00 as the time.
			if (progress != -1) {
				this.owner.seekBar.setProgress(progress);
				this.owner.setTimeCurrent(TimeFormatter.format(progress));
			} else {
				this.owner.seekBar.setProgress(progress);
				this.owner.setTimeCurrent("0:00");
			}

			if (this.owner.audioService.isPlaying()) {
				this.owner.seekBar.postDelayed(this.owner.positionUpdater,
						1000L);
			}
		}
	}
}
