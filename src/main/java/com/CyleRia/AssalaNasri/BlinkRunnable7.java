/*
 * Each run shows or hides the owner's time view according to blinkVisible and then flips that
 * flag, so repeated runs make the view blink.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
	final Audio97354 owner;

	BlinkRunnable7(final Audio97354 owner) {
		this.owner=owner;
	}

	public final void run() {
		if(owner.currentTimeView!=null) {
			if(owner.blinkVisible) {
				owner.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			owner.blinkVisible=!owner.blinkVisible;
		}
	}
}
