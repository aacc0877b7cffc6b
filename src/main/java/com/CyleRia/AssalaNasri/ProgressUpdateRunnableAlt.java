package com.CyleRia.AssalaNasri;

/**
 * Same progress loop as ProgressUpdateRunnable2, for Audio97344.
 */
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
      if (player.progressBar != null)
      {
        int i = player.audioService.getPosition();
        // -1 means no position, so the label shows "0:00".
        if (i != -1)
        {
          player.progressBar.setProgress(i);
          player.setTimeText(Audio97344.access$3000(i));
        }
        else
        {
          player.progressBar.setProgress(i);
          player.setTimeText("0:00");
        }
        // keep updating once a second while playing
        if (player.audioService.isPlaying()) {
          // Reposts only while playing, so the loop stops on its own.
          player.progressBar.postDelayed(player.progressUpdater, 1000L);
        }
      }
      else
      {
        Audio97344.access$4000();
      }
    }
  }
}
