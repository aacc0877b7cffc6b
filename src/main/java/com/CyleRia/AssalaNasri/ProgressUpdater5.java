/*
 * Refreshes the seek bar and elapsed-time label from the service's position. While playing, it
 * posts activity.seekUpdater on the seek bar again after 1000 ms, so updates repeat about once a
 * second until playback stops.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdater5 implements Runnable {
	
	ProgressUpdater5(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void run() {
		int currentPosition;
		
		if (activity.audioService == null) {
			return;
			
		} else if (activity.seekBar == null) {
			// Without a seek bar nothing is updated and no further updates are scheduled from
			// here.
			Audio97363.isDebugEnabled();
			return;
		}
		
		currentPosition = activity.audioService.getPosition();
		
		// A position of -1 is shown as 0:00 rather than being formatted.
		if (currentPosition == -1) {
			
			activity.seekBar.setProgress(currentPosition);
			activity.setTimeCurrentText("0:00");
			
		} else {
			activity.seekBar.setProgress(currentPosition);
			activity.setTimeCurrentText(Audio97363.formatTime(currentPosition));
		}
		
		// When not playing, nothing is posted, so the update loop ends until something posts
		// seekUpdater again.
		if (activity.audioService.isPlaying()) {
			
			activity.seekBar.postDelayed(activity.seekUpdater, 1000l);
		}
	}
	
}
