/*
 * Each run flips Audio97359's current-time label between visible and invisible, using
 * hasPendingTask as the phase; run repeatedly, it makes the label blink.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class PlaybackListVisibilityToggler implements Runnable {
    final Audio97359 activity;

    PlaybackListVisibilityToggler(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.hasPendingTask) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Example: true shows the label and becomes false, so the next run hides it.
            this.activity.hasPendingTask = !this.activity.hasPendingTask;
        }
    }
}
