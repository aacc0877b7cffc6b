/*
 * Decides from the view's current visibility, not a stored flag, so it stays in step if something
 * else shows or hides timeCurrent. GONE counts as not visible and becomes VISIBLE.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * The blink step of Audio97325's time blink: shows the elapsed time if it is hidden and
 * hides it otherwise.
 */
final class TimeBlinkCallback implements Runnable
{
    private final Audio97325 activity;

    TimeBlinkCallback(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.timeCurrent != null) {
            if (activity.timeCurrent.getVisibility() == View.VISIBLE) {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }
}
