/*
 * Each run sets the time view VISIBLE if busy is true or INVISIBLE if false, then inverts busy, so
 * successive runs alternate shown and hidden. A null view leaves busy untouched.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class BlinkRunnableAlt2
        implements Runnable {
    final Audio97361 activity;

    BlinkRunnableAlt2(Audio97361 audio97361) {
        this.activity = audio97361;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.busy) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.busy = this.activity.busy ? false : true;
        }
    }
}
