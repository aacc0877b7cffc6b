/*
 * Runs one blink step: it applies the current blinkVisible state to blinkView, then flips the flag
 * so the next run shows the opposite state. It does not reschedule itself.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class ViewBlinkRunnableAlt implements Runnable
{
    final Audio97352 activity;
    ViewBlinkRunnableAlt(final Audio97352 activity)
    {
        this.activity = activity;
    }
    @Override
    public final void run()
    {
        // With no view set, the flag is left unchanged too.
        if (activity.blinkView == null) return;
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
