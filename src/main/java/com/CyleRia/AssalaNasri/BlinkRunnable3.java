/*
 * Each run makes the owner's elapsed-time view blink one step: shown when trackInfoReady is true,
 * hidden otherwise, then the flag flips for the next run.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	private final Audio97338 owner;

	BlinkRunnable3(Audio97338 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (this.owner.timeCurrent != null) {
			if (this.owner.trackInfoReady) {
				this.owner.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				this.owner.timeCurrent.setVisibility(View.INVISIBLE);
			}
			this.owner.trackInfoReady = (!this.owner.trackInfoReady);
		}
	}
}
