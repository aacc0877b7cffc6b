/*
 * The Handler binds to the thread that builds this object, so that thread needs a Looper. start
 * removes any pending step first, so calling it twice does not double the rate. stop only removes
 * the pending step, leaving the view as the last blink left it.
 */
package com.CyleRia.AssalaNasri;

import android.os.Handler;

/**
 * Blinks a screen's elapsed time while playback is paused: start runs the screen's blink step
 * (which toggles the view) twice a second until stop.
 */
final class TimeBlinker {
    private static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler();
    private final Runnable blink;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            TimeBlinker.this.blink.run();
            TimeBlinker.this.handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    TimeBlinker(Runnable blink) {
        this.blink = blink;
    }

    void start() {
        this.handler.removeCallbacks(this.step);
        this.handler.post(this.step);
    }

    void stop() {
        this.handler.removeCallbacks(this.step);
    }
}
