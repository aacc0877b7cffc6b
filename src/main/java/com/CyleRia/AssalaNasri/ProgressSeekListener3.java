/*
 * Handles user drags on the progress bar. It seeks the service only while a playlist is playing,
 * but always updates the time label, so when stopped the label follows the drag without playback
 * moving.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListener3
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio97342 player;
  
  ProgressSeekListener3(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // setProgress calls from the progress updater arrive with fromUser false and are ignored, as
    // are drags before the service is bound.
    if ((fromUser) && (player.audioService != null))
    {
      if (player.isPlayingPlaylist()) {
        player.audioService.seekTo(progress);
      }
      player.setTimeText(TimeFormatter.format(progress));
    }
  }
  
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
