/*
 * Each run shows timeCurrent (0, visible) or hides it (4, invisible) by dirty and then flips
 * dirty, so repeated runs make it blink.
 */
package com.CyleRia.AssalaNasri;

final class BlinkRunnable11 implements Runnable {
	BlinkRunnable11(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void run() {
		if (this.activity.timeCurrent != null) {
			this.activity.timeCurrent.setVisibility(this.activity.dirty ? 0 : 4);
			this.activity.dirty = !this.activity.dirty ? true : false;
		}
	}
}
