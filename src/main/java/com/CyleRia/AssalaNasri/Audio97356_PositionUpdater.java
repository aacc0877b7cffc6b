/*
 * Reposts itself through activity.positionUpdater only while the service is playing, so a pause or
 * a stop ends the loop. A missing service or seek bar makes a run do nothing. An unknown position
 * of -1 shows as 0 on the bar and 0:00 on the label.
 */
package com.CyleRia.AssalaNasri;

/**
 * Moves the seek bar and the elapsed time with the player; posts itself again each second
 * while the service plays.
 */
final class Audio97356_PositionUpdater implements Runnable {
	final Audio97356 activity;

	Audio97356_PositionUpdater(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText(TimeFormatter.format(position));
			} else {
				activity.seekBar.setProgress(0);
				activity.setCurrentTimeText("0:00");
			}

			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.positionUpdater, 1000);
			}
		}
	}
}
