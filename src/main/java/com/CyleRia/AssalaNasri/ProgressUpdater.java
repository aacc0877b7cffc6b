package com.CyleRia.AssalaNasri;

/**
 * Runnable that updates the seek bar and elapsed time labels as the audio
 * engine progresses.
 *
 */
final class ProgressUpdater implements Runnable {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	ProgressUpdater(Audio97232 audio) {

		this.audio = audio;
	}

	@Override
	public final void run() {

		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int secondsCurrentlyPlaying = audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
				// a formatted -1.
				if (secondsCurrentlyPlaying != -1) {
					audio.seekBar.setProgress(secondsCurrentlyPlaying);
					audio.setCurrentTime(Audio97232.formatTime(secondsCurrentlyPlaying));
				} else {
					audio.seekBar.setProgress(secondsCurrentlyPlaying);
					audio.setCurrentTime("0:00");
				}
				// The update posts itself again every second only while playing; after a pause
				// something else has to start it.
				if (audio.audioService.isPlaying()) {
					int delay = 1000;
					audio.seekBar.postDelayed(audio.progressUpdater, delay);
				}
			} else {
				Audio97232.isDebugEnabled();
			}
		}
	}
}
