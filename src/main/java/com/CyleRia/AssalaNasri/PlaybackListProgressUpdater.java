/*
 * Self-rescheduling runnable that copies the audio service's position into Audio97359's seek bar
 * and current-time label every 1000 ms while playback runs.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackListProgressUpdater implements Runnable {
    final Audio97359 activity;

    PlaybackListProgressUpdater(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeCurrent(TimeFormatter.format(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeCurrent("0:00");
                }
                // Once playback stops, the runnable is not posted again, and updates end until
                // something posts it anew.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
                Audio97359.isDebugEnabled();
            }
        }
    }
}
