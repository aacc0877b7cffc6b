package com.CyleRia.AssalaNasri;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class BlinkRunnable8
							implements Runnable {
	final Audio97357 activity;

	BlinkRunnable8(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.timeCurrent != null) {
			// pendingRefresh works here as the blink phase: each run shows the view when it is
			// true, hides it when it is false, then flips it.
			if (activity.pendingRefresh)
				activity.timeCurrent.setVisibility(
					View.VISIBLE);
			else
				activity.timeCurrent.setVisibility(
					View.INVISIBLE);
			activity.pendingRefresh =
				!activity.pendingRefresh;
		}
	}
}
