/*
 * Seek bar listener for PlayerActivityAlt that only reacts to user drags while an audio service is
 * set. It seeks the service when the activity reports the track seekable, and updates the elapsed
 * label in either case.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

// SeekBar listener
@SuppressWarnings("all")
final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener
{
    final PlayerActivityAlt activity;
    
    SeekProgressListener(PlayerActivityAlt playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // setProgress calls made from code arrive with fromUser false and are ignored, so progress
        // updates never turn into seeks.
        if (fromUser && activity.audioService != null)
        {
            if (activity.isSeekable())
            {
                activity.audioService.seekTo(progress);
            }
            
            activity.setElapsedTime(PlayerActivityAlt.formatTime(progress));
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
