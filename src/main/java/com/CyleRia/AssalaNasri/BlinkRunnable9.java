/*
 * Toggles the activity's current-time view once per run: it shows the view when blinkOn is true,
 * hides it otherwise, then flips blinkOn. With a null view nothing changes, not even the flag.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class BlinkRunnable9
        implements Runnable {
    final Audio97360 activity;

    BlinkRunnable9(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkOn) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkOn = this.activity.blinkOn ? false : true;
        }
    }
}
