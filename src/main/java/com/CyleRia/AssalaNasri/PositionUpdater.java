/*
 * Runs on the main thread through the seek bar's postDelayed, and reposts activity.positionUpdater
 * one second later while playing. A position of -1 resets the bar and the label to zero. The chain
 * stops when playback stops, or when the service or seek bar is null, and must then be posted
 * again from elsewhere to restart.
 */
package com.CyleRia.AssalaNasri;

/**
 * Moves the seek bar and the elapsed time of Audio97325 along with the player, once a second
 * while it plays.
 */
final class PositionUpdater implements Runnable
{
    private final Audio97325 activity;

    PositionUpdater(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null && activity.seekBar != null) {
            final int position = activity.audioService.getPosition();
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000);
            }
        }
    }
}
