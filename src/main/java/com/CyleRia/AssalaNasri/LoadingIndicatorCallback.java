package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * The blink step of Audio97325's loading indicator: shows the elapsed time if it is hidden and
 * hides it otherwise.
 */
final class LoadingIndicatorCallback implements Runnable
{
    private final Audio97325 activity;

    LoadingIndicatorCallback(Audio97325 activity)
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
