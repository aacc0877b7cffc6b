/*
 * Polls the player service once a second to move the seek bar and time label of Audio97347 to the
 * playback position.
 */
package com.CyleRia.AssalaNasri;

final class LiteProgressUpdateRunnable implements Runnable {
    final Audio97347 activity;

    LiteProgressUpdateRunnable(Audio97347 audio) {
	activity= audio;
    }

    public void run() {
	if (activity.audioService != null) {
	    if (activity.seekBar != null) {
		int progress= activity.audioService.getPosition();
		// A position of -1 is passed to the seek bar unchanged, but the label shows "0:00" instead
		// of a formatted time.
		if (progress != -1) {
		    activity.seekBar.setProgress(progress);
		    activity.setCurrentTime(Audio97347.formatTime(progress));
		} else {
		    activity.seekBar.setProgress(progress);
		    activity.setCurrentTime("0:00");
		}
		// Posts again only while playing, so polling stops on pause or stop and has to be started
		// again from elsewhere.
		if (activity.audioService.isPlaying()) {
		    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
		}
	    } else {
		// With no seek bar there is no repost either, so the polling ends.
		Audio97347.isDebugEnabled();
	    }
	}
    }
}
