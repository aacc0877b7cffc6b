/*
 * Scrolls the view to x 0 and y owner.scrollY. The field is read when the post runs, so a value
 * set after posting still applies, and 0 lands at the top.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/**
 * Audio97355's track info scroll: posted so the scroll runs after layout, with owner.scrollY read
 * when it runs.
 */
final class Audio97355ScrollToEndRunnable implements Runnable {
	final Audio97355 owner;
	final ScrollView scrollView;

	Audio97355ScrollToEndRunnable(final Audio97355 owner,final ScrollView scrollView) {
		this.owner=owner;
		this.scrollView=scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0,owner.scrollY);
	}
}
