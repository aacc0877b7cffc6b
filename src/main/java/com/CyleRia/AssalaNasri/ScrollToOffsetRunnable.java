/*
 * Scrolls the view to the owner's trackInfoScrollY, read when the runnable runs rather than when
 * it is built, keeping x at 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
	private final Audio97338 owner;
	private final ScrollView view;

	ScrollToOffsetRunnable(Audio97338 owner, ScrollView view) {
		this.owner = owner;
		this.view = view;
	}

	public final void run() {
		this.view.scrollTo(0, this.owner.trackInfoScrollY);
	}
}
