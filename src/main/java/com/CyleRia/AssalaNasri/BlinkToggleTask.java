package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * Each run flips the visibility of the elapsed time view, so repeated posts make it blink.
 */
final class BlinkToggleTask implements Runnable {
    private final Audio97348 audio;

    BlinkToggleTask(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            // The view is set from the current flag, then the flag is inverted for the next run.
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
