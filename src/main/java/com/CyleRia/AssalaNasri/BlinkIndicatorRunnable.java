package com.CyleRia.AssalaNasri;

// Toggles the current time view's visibility so that it blinks.
final class BlinkIndicatorRunnable implements Runnable {
	final Audio97364 activity;

	BlinkIndicatorRunnable(Audio97364 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			// A true flag makes the view visible (0), a false one hides it while keeping its space
			// (4); the flag flips each run, so repeated posts blink.
			if (activity.loadFlag) {
				activity.currentTimeView.setVisibility(0);
			} else {
				activity.currentTimeView.setVisibility(4);
			}
			activity.loadFlag = !activity.loadFlag;
		}
	}
}
