/*
 * Handles user drags on the seek bar. It seeks only while a playlist is playing, but always writes
 * the dragged position into the current-time label, so when stopped the label moves without
 * playback moving.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio97344 player;
  
  ProgressSeekListenerAlt(Audio97344 audio)
  {
    player = audio;
  }
  
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Updates from setProgress in the updater have fromUser false and are skipped, as are drags
    // before the service is bound.
    if ((fromUser) && (player.audioService != null))
    {
      if (player.isPlayingPlaylist()) {
        player.audioService.seekTo(progress);
      }
      player.setCurrentTime(TimeFormatter.format(progress));
    }
  }
  
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
