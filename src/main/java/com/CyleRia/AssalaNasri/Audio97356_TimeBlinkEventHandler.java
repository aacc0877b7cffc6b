/*
 * Keeps no state of its own: the view's current visibility decides the next one, so GONE counts as
 * hidden and becomes VISIBLE. With no time view each run does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * The blink step of the screen's TimeBlinker: each run shows the elapsed time if it is
 * hidden and hides it if it is shown.
 */
final class Audio97356_TimeBlinkEventHandler implements Runnable {
	final Audio97356 activity;

	Audio97356_TimeBlinkEventHandler(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.currentTimeView.getVisibility() == View.VISIBLE) {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}
}
