/*
 * Never reschedules itself, so something else must run it repeatedly. blinkVisible only changes
 * while currentTimeView exists, so with no view the blink state stands still.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * Audio97353's blink step for its time blink: each run flips the elapsed time between
 * shown and hidden while playback is paused.
 */
final class ProgressCallback implements Runnable {
	final Audio97353 owner;

	ProgressCallback(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void run() {
		if(owner.currentTimeView!=null) {
			if(owner.blinkVisible) {
				owner.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Flipped after being applied, so the next run shows the other state.
			owner.blinkVisible=!owner.blinkVisible;
		}
	}
}
