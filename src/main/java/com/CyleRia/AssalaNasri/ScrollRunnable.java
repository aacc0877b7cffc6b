package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/** Runnable to scroll a scroll view. */
final class ScrollRunnable implements Runnable {

	private final ScrollView scrollView;
	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 * @param scrollView scroll view
	 */
	ScrollRunnable(Audio97232 audio, ScrollView scrollView) {

		this.audio = audio;
		this.scrollView = scrollView;
	}


	@Override
	public final void run() {

		// The scroll position is read when the runnable runs, not when it was created.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
