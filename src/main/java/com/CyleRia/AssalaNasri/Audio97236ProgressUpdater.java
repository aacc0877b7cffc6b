/*
 * Updates the owner's seek bar and elapsed time from the audio service's position, then reposts
 * itself every second for as long as the service reports that it is playing.
 */
package com.CyleRia.AssalaNasri;

final class Audio97236ProgressUpdater
    implements Runnable
{
  private final Audio97236 owner;

  Audio97236ProgressUpdater(final Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    if (owner.audioService != null)
    {
      if (owner.seekBar != null)
      {
        final int position = owner.audioService.getPosition();
        // A position of -1 shows as 0:00 instead of being formatted.
        if (position != -1)
        {
          owner.seekBar.setProgress(position);
          owner.setCurrentTime(TimeFormatter.format(position));
        }
        else {
          owner.seekBar.setProgress(position);
          owner.setCurrentTime("0:00");
        }
        // Once playback stops the reposting ends, so progressUpdater must be posted again from
        // elsewhere to restart the updates.
        if (owner.audioService.isPlaying())
          owner.seekBar.postDelayed(owner.progressUpdater, 1000);
      }
      else Audio97236.isDebugEnabled();
    }
  }
}
