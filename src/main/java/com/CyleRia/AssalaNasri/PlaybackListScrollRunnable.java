/*
 * Scrolls the given ScrollView to Audio97359's trackInfoScrollY, read at run time, with x fixed at
 * 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class PlaybackListScrollRunnable implements Runnable {
    final Audio97359 activity;
    final ScrollView scrollView;

    PlaybackListScrollRunnable(Audio97359 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
