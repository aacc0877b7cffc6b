/*
 * Each run copies the service position into the seek bar and time label. It then reposts itself
 * through activity.progressUpdater one second later, but only while the service is playing. A
 * paused or stopped service ends the chain until something posts it again. With no audio service
 * the run does nothing.
 */
package com.CyleRia.AssalaNasri;

// ProgressUpdater (run) — updates seek bar and current time every second.
final class ProgressUpdater6 implements Runnable {
    final Audio97364 activity;

    ProgressUpdater6(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // Position -1 is still written to the seek bar, but the label shows "0:00" instead
                // of formatting -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(com.CyleRia.AssalaNasri.Audio97364.formatTime(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is updated or reposted.
                com.CyleRia.AssalaNasri.Audio97364.isVerboseEnabled();
            }
        }
    }
}
