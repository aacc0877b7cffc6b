/*
 * Scrolls a ScrollView back to the activity's saved vertical offset for track info, with x fixed
 * at 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio97346 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio97346 audio, ScrollView scroll) {
        this.activity = audio;
        this.scrollView = scroll;
    }

    public final void run() {
        // trackInfoScrollY is read when this runs, not when the runnable is built.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
