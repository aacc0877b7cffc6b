/*
 * Runnable that syncs Audio97358's seek bar and current-time text with the audio service's
 * position, then posts seekUpdater to run again after 1000 ms while playing.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackProgressUpdater implements Runnable {
    final Audio97358 activity;

    PlaybackProgressUpdater(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no audio service, nothing is updated and nothing is rescheduled.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // A -1 position reaches setProgress unchanged; only the label differs, showing
                // "0:00" rather than a formatted time.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                }
            } else {
                // Without a seek bar there is nothing to update.
                Audio97358.isDebugEnabled();
            }
        }
    }
}
