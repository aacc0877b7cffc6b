/*
 * Flips a PlayerActivity's blink view between visible and invisible on each run, and does nothing
 * while the view is null.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

// Toggles the blink view on each run
@SuppressWarnings("all")
final class BlinkTask implements Runnable
{
    final PlayerActivity activity;
    
    BlinkTask(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void run()
    {
        if (activity.blinkView != null)
        {
            if (activity.blinkVisible)
            {
                activity.blinkView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            
            // Inverted after use, so a true flag shows the view now and hides it on the next run.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
