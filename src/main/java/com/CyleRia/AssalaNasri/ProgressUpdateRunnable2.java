/*
 * Copies the service's playback position into the progress bar and time label. While the service
 * is playing, it reposts player.progressUpdater on the bar one second later. Once playback stops,
 * the loop ends until something posts it again. Nothing happens while the service or the bar is
 * null.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable2
  implements Runnable
{
  final Audio97342 player;
  
  ProgressUpdateRunnable2(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void run()
  {
    if (player.audioService != null)
    {
      if (player.progressBar != null)
      {
        int i = player.audioService.getPosition();
        // A position of -1 still goes to the bar, but the label shows 0:00 instead of formatting
        // it.
        if (i != -1)
        {
          player.progressBar.setProgress(i);
          player.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          player.progressBar.setProgress(i);
          player.setTimeText("0:00");
        }
        // keep updating once a second while playing
        if (player.audioService.isPlaying()) {
          // Posting on the bar runs the update on the UI thread.
          player.progressBar.postDelayed(player.progressUpdater, 1000L);
        }
      }
    }
  }
}
