/*
 * Scrolls the given view to vertical offset trackInfoScrollY at x 0, reading the owner's value
 * only when the runnable executes.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class Audio97345ScrollToPositionRunnable implements Runnable {

	final Audio97345 owner;
	final ScrollView view;

	Audio97345ScrollToPositionRunnable(Audio97345 owner, ScrollView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, owner.trackInfoScrollY);	
	}
}
