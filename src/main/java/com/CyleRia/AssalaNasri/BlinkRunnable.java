package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * Blinks a view by toggling its visibility.
 *
 */
final class BlinkRunnable implements Runnable {

	final Audio97232 audio;

	BlinkRunnable(Audio97232 audio) {

		this.audio = audio;
	}

	@Override
	public final void run() {
		// if the view exists
		if (audio.currentTimeView != null) {
			// toggle visibility
			if (audio.blinkOn) {
				// blinkOn means the view will now be shown; it is flipped afterwards so the next
				// run hides it.
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.blinkOn = !audio.blinkOn;
		}
	}
}
