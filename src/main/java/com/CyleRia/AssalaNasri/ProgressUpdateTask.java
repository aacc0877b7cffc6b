/*
 * Moves the seek bar and elapsed time to the service's position. While the service plays it
 * reposts positionUpdater every 1000 ms, so the updates stop by themselves on the first run after
 * playback ends.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateTask implements Runnable {
    private final Audio97348 audio;

    ProgressUpdateTask(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the time label shows
                // "0:00" rather than a formatted -1.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(Audio97348.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
                }
            } else {
                Audio97348.isDefaultEnabled();
            }
        }
    }
}
