package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view.
final class ScrollRunnable3 implements Runnable {
    final Audio97364 activity;
    final ScrollView scrollView;

    ScrollRunnable3(Audio97364 activity, ScrollView tiv) {
        this.activity = activity;
        scrollView = tiv;
    }

    @Override
    public void run() {
        // Only the vertical offset is restored; x is always 0.
        scrollView.scrollTo(0, activity.scrollY);
    }
}
