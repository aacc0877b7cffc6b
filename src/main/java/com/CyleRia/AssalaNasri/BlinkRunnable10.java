package com.CyleRia.AssalaNasri;

import android.view.View;

/** Runnable for current time text flicker. */
final class BlinkRunnable10 implements Runnable
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates a blink runnable for Audio activity.
     *
     * @param audio The Audio activity.
     */
    BlinkRunnable10(final Audio97362 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // No-op until the view exists. The busy flag is not toggled then, so the phase is kept.
        if (audio.currentTimeView != null)
        {
            //show this step
            if (audio.busy)
            {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            //toggle for next run
            audio.busy = (!audio.busy);
        }
    }
}//end class
