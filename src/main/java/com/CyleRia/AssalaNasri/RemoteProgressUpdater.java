/*
 * Each run writes the service position to the seek bar and time label, then reposts
 * activity.seekBarUpdater after one second while the service plays. With no service or no seek bar
 * it returns without reposting, which ends the cycle.
 */
package com.CyleRia.AssalaNasri;

// ProgressUpdater (run)
// Updates seek bar position and time text each second.

final class RemoteProgressUpdater implements Runnable {
    final Audio97365 activity;

    RemoteProgressUpdater(Audio97365 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label reads "0:00" rather than
            // a formatted -1.
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime(com.CyleRia.AssalaNasri.Audio97365.formatTime(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }

            // A paused or stopped service is not reposted, so the one-second chain breaks there.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            }
        } else {
            com.CyleRia.AssalaNasri.Audio97365.isVerboseEnabled();
        }
    }
}
