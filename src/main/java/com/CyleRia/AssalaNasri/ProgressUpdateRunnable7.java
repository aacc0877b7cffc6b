package com.CyleRia.AssalaNasri;

/**
 * Synchronizes seek bar position with audio playback progress.
 * Self-reschedules at 1-second intervals while playing.
 */
final class ProgressUpdateRunnable7
					implements Runnable {
	final Audio97357 activity;

	ProgressUpdateRunnable7(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService == null)
			return;
		if (activity.seekBar != null) {
			// -1 means no known position; the bar is still set to it, but the label shows 0:00 in
			// place of a formatted time.
			int pos = activity.audioService
				.getPosition();
			if (pos != -1) {
				activity.seekBar
					.setProgress(pos);
				activity.setCurrentTime(
					TimeFormatter.format(
						pos));
			} else {
				activity.seekBar
					.setProgress(pos);
				activity.setCurrentTime(
					"0:00");
			}
			// Rescheduling happens only while playing, so the updates stop on their own when
			// playback pauses or stops, until something posts this runnable again.
			if (activity.audioService
					.isPlaying()) {
				activity.seekBar.postDelayed(
					activity.progressUpdater,
					1000L);
			}
		} else {
			// Without a seek bar there is nothing to update, so no next update is scheduled.
		}
	}
}
