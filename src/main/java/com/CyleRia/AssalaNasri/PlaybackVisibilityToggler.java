/*
 * Each run flips Audio97358's current-time view between visible and invisible, using
 * hasPendingTask as the phase; with a null view, the flag does not change either.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class PlaybackVisibilityToggler implements Runnable {
    final Audio97358 activity;

    PlaybackVisibilityToggler(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.hasPendingTask) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Example: false hides the view and becomes true, so the next run shows it.
            this.activity.hasPendingTask = !this.activity.hasPendingTask;
        }
    }
}
