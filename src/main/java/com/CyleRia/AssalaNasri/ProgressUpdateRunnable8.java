/*
 * Copies the service's play position into the seek bar and time label. While the service plays, it
 * reposts the activity's progressRunnable after 1000 ms; when not playing, or with no service or
 * seek bar, nothing is reposted.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable8
        implements Runnable {
    final Audio97360 activity;

    ProgressUpdateRunnable8(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio97360.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
