package com.CyleRia.AssalaNasri;

/** Runnable for periodic Audio/seekBar update. */
final class ProgressUpdater4 implements Runnable
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates the progress updater.
     *
     * @param activity The Audio activity.
     */
    ProgressUpdater4(final Audio97362 activity)
    {
        audio = activity;
    }
	
	@Override
	public final void run()
	{
        //update displays if service ready
        if (audio.audioService != null)
        {
            //record position if displays ready
            if (audio.seekBar != null)
            {
                final int position = audio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted negative time.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(
                        Audio97362.millisToMinutesAndSeconds(position)
                    );
                }
                else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                //repeat every second while playing
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(
                        audio.positionUpdater,
                        1000L
                    );
                }
            }//end if displays ready
            else
            {
                // When the seek bar does not exist yet, only the gain is updated and nothing is
                // rescheduled.
                Audio97362.isDebugEnabled();
            }
        }//end if service ready
	}//end run

}//end class
