/*
 * Restores PlayerActivityAlt's saved vertical offset on the given ScrollView, using the
 * trackInfoScrollY value current at run time.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
	private final PlayerActivityAlt owner;
	private final ScrollView view;

	ScrollToPositionRunnable3(PlayerActivityAlt owner, ScrollView view) {
		this.owner = owner;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, owner.trackInfoScrollY);
	}
}
