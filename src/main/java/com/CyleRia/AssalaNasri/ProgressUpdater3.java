/*
 * Copies the audio service's position into a PlayerActivity's seek bar and elapsed-time label. It
 * then posts activity.progressRunnable again one second later, for as long as the service reports
 * playing. Once playback stops, no further post is made, so the chain ends until something posts
 * it again.
 */
package com.CyleRia.AssalaNasri;

// Updates the seek bar and elapsed time, repeating every second while playing
@SuppressWarnings("all")
final class ProgressUpdater3 implements Runnable
{
    final PlayerActivity activity;
    
    ProgressUpdater3(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void run()
    {
        // With no service bound, nothing is updated and nothing is rescheduled.
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setElapsedTime(PlayerActivity.formatTime(position));
                }
                else
                {
                    activity.seekBar.setProgress(position);
                    activity.setElapsedTime("0:00");
                }
                
                if (activity.audioService.isPlaying())
                {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            }
            else
            {
                // With no seek bar, the activity rebuilds its playback views instead, and no
                // repeat is scheduled.
                activity.updatePlaybackViews();
            }
        }
    }
}
