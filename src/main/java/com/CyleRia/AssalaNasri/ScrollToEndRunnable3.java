/*
 * Scrolls the given ScrollView back to the activity's saved trackInfoScrollY, with x kept at 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToEndRunnable3 implements Runnable {
	ScrollToEndRunnable3(Audio97367 audio97367, ScrollView scrollView) {
		this.activity = audio97367;
		this.scrollView = scrollView;
	}

	final Audio97367 activity;
	final ScrollView scrollView;

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
