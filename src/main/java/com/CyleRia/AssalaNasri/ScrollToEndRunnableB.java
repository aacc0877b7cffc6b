/*
 * Moves the given scroll view to vertical offset owner.scrollY and horizontal offset 0 when run.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToEndRunnableB implements Runnable {
	final Audio97354 owner;
	final ScrollView scrollView;

	ScrollToEndRunnableB(final Audio97354 owner,final ScrollView scrollView) {
		this.owner=owner;
		this.scrollView=scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0,owner.scrollY);
	}
}
