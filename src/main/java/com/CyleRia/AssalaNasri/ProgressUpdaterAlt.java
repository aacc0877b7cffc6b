/*
 * Copies the audio service's position into a PlayerActivityAlt's seek bar and elapsed label. It
 * reposts activity.progressRunnable every 1000 ms while the service is playing.
 */
package com.CyleRia.AssalaNasri;

// Updates the seek bar and elapsed time, repeating every second while playing
@SuppressWarnings("all")
final class ProgressUpdaterAlt implements Runnable
{
	final PlayerActivityAlt activity;
	
	ProgressUpdaterAlt(PlayerActivityAlt playerActivity)
	{
		activity = playerActivity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int position = activity.audioService.getPosition();
				
				// For -1 the bar still receives -1 while the label is fixed at 0:00.
				if (position != -1)
				{
					activity.seekBar.setProgress(position);
					activity.setElapsedTime(PlayerActivityAlt.formatTime(position));
				}
				else
				{
					activity.seekBar.setProgress(position);
					activity.setElapsedTime("0:00");
				}
				
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.progressRunnable, 1000);
				}
			}
			else
			{
				// Without a seek bar, the views are rebuilt and the one-second chain stops here.
				activity.updatePlaybackViews();
			}
		}
	}
}
