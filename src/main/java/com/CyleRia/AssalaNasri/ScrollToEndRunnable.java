/*
 * Scrolls the given scroll view to the owner's saved vertical offset scrollY, at horizontal
 * position 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
	final Audio97353 owner;
	final ScrollView scrollView;

	ScrollToEndRunnable(final Audio97353 owner,final ScrollView scrollView) {
		this.owner=owner;
		this.scrollView=scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0,owner.scrollY);
	}
}
