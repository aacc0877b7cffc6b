/*
 * Polls the player service to move the seek bar and time label of Audio97346, reposting itself
 * about once a second while playback runs.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio97346 activity;

    ProgressUpdateRunnable4(Audio97346 audio) {
        this.activity = audio;
    }

    @Override
    public void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A -1 position still goes to the seek bar as is, but the label falls back to
                // "0:00"; other values are passed through formatTime.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio97346.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Reposts after 1000 ms only while playing; once paused or stopped the chain
                    // ends, and something else must post again.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                    return;
                }
                return;
            }
            // No seek bar means nothing is updated and nothing is reposted.
            Audio97346.isDebugEnabled();
        }
    }
}
