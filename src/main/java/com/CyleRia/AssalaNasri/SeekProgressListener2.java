/*
 * Turns drags on PlayerActivity's seek bar into seeks on its audio service, and keeps the
 * elapsed-time label in step with the drag. The progress value goes straight to seekTo and to
 * formatTime, so the bar's progress is used as a position in the service's own unit. Touch start
 * and stop do nothing.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

// Seek bar listener of screen 97330 (PlayerActivity), as SeekProgressListener is 97337's
@SuppressWarnings("all")
final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener
{
    final PlayerActivity activity;
    
    SeekProgressListener2(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here, so setProgress calls from the progress updater do not seek.
        if (fromUser && activity.audioService != null)
        {
            if (activity.isSeekable())
            {
                activity.audioService.seekTo(progress);
            }
            
            // The label follows the drag even when the track cannot seek.
            activity.setElapsedTime(PlayerActivity.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
