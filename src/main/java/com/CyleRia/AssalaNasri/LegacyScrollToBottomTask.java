/*
 * Scrolls the given ScrollView to the saved scrollY of the Audio97347 screen, with the horizontal
 * offset reset to 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class LegacyScrollToBottomTask implements Runnable {
    private final Audio97347 audio;
    private final ScrollView scrollView;

    LegacyScrollToBottomTask(Audio97347 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.scrollY);
    }
}
