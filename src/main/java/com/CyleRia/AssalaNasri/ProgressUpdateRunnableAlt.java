/*
 * Copies the service's playback position into the seek bar and current-time label. While playing,
 * it reposts player.progressRunnable on the bar one second later, so updates stop once playback
 * does. Nothing happens while the service or the bar is null.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnableAlt
  implements Runnable
{
  final Audio97344 player;
  
  ProgressUpdateRunnableAlt(Audio97344 audio)
  {
    player = audio;
  }
  
  public final void run()
  {
    if (player.audioService != null)
    {
      if (player.seekBar != null)
      {
        int i = player.audioService.getPosition();
        // For -1 the bar still receives -1, but the label is set to 0:00 rather than formatted.
        if (i != -1)
        {
          player.seekBar.setProgress(i);
          player.setCurrentTime(TimeFormatter.format(i));
        }
        else
        {
          player.seekBar.setProgress(i);
          player.setCurrentTime("0:00");
        }
        // keep updating once a second while playing
        if (player.audioService.isPlaying()) {
          // Posting on the seek bar runs the next update on the UI thread.
          player.seekBar.postDelayed(player.progressRunnable, 1000L);
        }
      }
    }
  }
}
