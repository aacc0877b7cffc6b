/*
 * Seek bar listener that turns user drags into seeks on the playback service and keeps the time
 * label in step. Only onProgressChanged acts; touch start and stop are ignored.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio97352 activity;
    ProgressSeekListenerAlt2(final Audio97352 activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
    }
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
    }
    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress,
                                        final boolean fromUser)
    {
        // Ignores setProgress calls made in code, which report fromUser as false, and any drag
        // made before the service is bound.
        if ((!fromUser) || (this.activity.audioService == null)) return;
        if (this.activity.isPlayingPlaylist())
        {
            // Seeks only while this activity's playlist is playing; the time text follows the
            // thumb either way.
            this.activity.audioService.seekTo(progress);
        }
        this.activity.setTimeText(TimeFormatter.format(progress));
    }
}
