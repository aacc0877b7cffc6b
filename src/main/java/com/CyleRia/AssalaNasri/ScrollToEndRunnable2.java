/*
 * Scrolls the held ScrollView to the activity's trackInfoScrollY with x at zero, reading that
 * value when run rather than at construction.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/**
 * Restores scroll position in track info scroll view.
 */
final class ScrollToEndRunnable2
							implements Runnable {
	final Audio97356 audio;
	final ScrollView scrollView;

	ScrollToEndRunnable2(Audio97356 audio,
							ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
