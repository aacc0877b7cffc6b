/*
 * Only onProgressChanged acts; the touch start and stop callbacks are empty, so seeking happens at
 * every step of a drag rather than on release.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

/**
 * Moves the player of Audio97325 to where the user drags the seek bar.
 */
final class Audio97325SeekListener implements SeekBar.OnSeekBarChangeListener
{
    private final Audio97325 activity;

    Audio97325SeekListener(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The player's own updates move the bar too; only the user's moves seek.
        if (fromUser && activity.audioService != null) {
            // When the service plays another playlist the player is not moved, but the time label
            // still follows the user's drag.
            if (activity.isPlayingOurPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // progress is in the bar's own unit, the same value given to seekTo() and formatted
            // here.
            activity.setCurrentTime(TimeFormatter.format(progress));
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
