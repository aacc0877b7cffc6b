/*
 * Scrolls the given ScrollView back to the activity's saved trackInfoScrollY, with x kept at 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	ScrollToBottomRunnable(Audio97365 audio97365, ScrollView scrollView) {
		this.activity = audio97365;
		this.scrollView = scrollView;
	}

	final Audio97365 activity;
	final ScrollView scrollView;

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
