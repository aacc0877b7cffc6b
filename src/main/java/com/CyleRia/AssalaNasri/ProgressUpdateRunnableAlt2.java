/*
 * Each run reads the service position into the seek bar and time label of an Audio97361 activity.
 * While playing, it posts positionUpdater again after 1000 ms; once playback stops, or with no
 * service, nothing is reposted.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnableAlt2
        implements Runnable {
    final Audio97361 activity;

    ProgressUpdateRunnableAlt2(Audio97361 audio97361) {
        this.activity = audio97361;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // -1 from getPosition is passed to the bar unchanged while the label reads "0:00".
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio97361.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            } else {
                Audio97361.isDebugEnabled();
            }
        }
    }
}
