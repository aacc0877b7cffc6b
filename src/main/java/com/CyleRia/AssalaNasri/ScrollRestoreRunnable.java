/*
 * Reads activity.trackInfoScrollY when it runs rather than when it is made, so a later post
 * restores the latest stored offset. Only the vertical position is restored; x is always 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/**
 * Scrolls Audio97325's track info text back to where it was.
 */
final class ScrollRestoreRunnable implements Runnable
{
    private final Audio97325 activity;
    private final ScrollView scrollView;

    ScrollRestoreRunnable(Audio97325 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
