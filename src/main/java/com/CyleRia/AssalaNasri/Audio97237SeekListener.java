/*
 * Applies seek bar changes to playback: a change made by the user seeks the audio service only
 * while the owner's playlist is playing, and the elapsed time label follows the bar in either
 * case.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class Audio97237SeekListener
  implements android.widget.SeekBar.OnSeekBarChangeListener
{
  private final Audio97237 owner;

  Audio97237SeekListener(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void onProgressChanged(
      final SeekBar seekBar, final int progress, final boolean fromUser)
  {
    // Only react to changes made by the user.
    if (fromUser && (owner.audioService != null))
    {
      if (owner.isPlayingPlaylist())
        owner.audioService.seekTo(progress);
      owner.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  public final void onStartTrackingTouch(
      final SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(
      final SeekBar seekBar)
  {
  }
}
