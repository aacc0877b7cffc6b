/*
 * Toggles currentTimeView of Audio97347 on each run: visible while statusBarEnabled is true,
 * invisible otherwise, then flips the flag so the next run does the opposite.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class LiteBlinkRunnable implements Runnable {
    final Audio97347 activity;

    LiteBlinkRunnable(Audio97347 audio) {
	activity= audio;
    }

    public void run() {
	// Without a view, the flag is left unchanged.
	if (activity.currentTimeView == null) {
	    return;
	}
	if (activity.statusBarEnabled) {
	    activity.currentTimeView.setVisibility(View.VISIBLE);
	} else {
	    activity.currentTimeView.setVisibility(View.INVISIBLE);
	}
	activity.statusBarEnabled= !activity.statusBarEnabled;
    }
}
