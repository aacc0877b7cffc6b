/*
 * Flips a PlayerActivityAlt's blink view on each run while the view is non-null; the blinkVisible
 * flag picks the state and is then inverted, so repeated runs alternate.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

// Toggles the blink view on each run
@SuppressWarnings("all")
final class BlinkTaskAlt implements Runnable
{
	final PlayerActivityAlt activity;
	
	BlinkTaskAlt(PlayerActivityAlt playerActivity)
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
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
