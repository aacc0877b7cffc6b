/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {
	ScrollToRunnable3(Audio97363 activity, ScrollView sv) {
		this.activity = activity;
		scrollView = sv;
	}
	
	final Audio97363 activity;
	final ScrollView scrollView;
	
	
	
	@Override
	public final void run() {
		
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
