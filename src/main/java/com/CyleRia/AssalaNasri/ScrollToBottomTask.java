/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY of the Audio97348 screen, keeping the
 * horizontal offset at 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
    private final Audio97348 audio;
    private final ScrollView scrollView;

    ScrollToBottomTask(Audio97348 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
