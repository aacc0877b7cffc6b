/*
 * Copies the service's playback position into the seek bar and time label. While the service is
 * playing, it posts the activity's progressUpdater again one second later, so the updates stop
 * once playback stops.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable5 implements Runnable
{
    final Audio97351 activity;
    ProgressUpdateRunnable5(final Audio97351 activity)
    {
        this.activity = activity;
    }
    @Override
    public final void run()
    {
        if (this.activity.audioService == null) return;
        if (this.activity.seekBar != null)
        {
            final int current = this.activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted -1.
            if (current != -1)
            {
                this.activity.seekBar.setProgress(current);
                this.activity.setTimeText(TimeFormatter.format(current));
            }
            else
            {
                this.activity.seekBar.setProgress(current);
                this.activity.setTimeText("0:00");
            }
            final boolean playing = this.activity.audioService.isPlaying();
            if (playing)
            {
                // The delay is in milliseconds, so this asks for one update per second.
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }
}
