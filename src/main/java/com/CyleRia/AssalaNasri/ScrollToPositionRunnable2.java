/*
 * Scrolls the given ScrollView to x 0 and the activity's scrollY; the field is read when run, so
 * the latest value is used.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
    final PlayerActivity activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable2(PlayerActivity playerActivity, ScrollView scrollviewRef)
    {
        activity = playerActivity;
        scrollView = scrollviewRef;
    }
    
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.scrollY);
    }
}
