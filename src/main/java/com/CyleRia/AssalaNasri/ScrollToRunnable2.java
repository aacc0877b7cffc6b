/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, read when run rather
 * than when built.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToRunnable2
        implements Runnable {
    final Audio97360 activity;
    final ScrollView scrollView;

    ScrollToRunnable2(Audio97360 audio97360, ScrollView scrollView) {
        this.activity = audio97360;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
