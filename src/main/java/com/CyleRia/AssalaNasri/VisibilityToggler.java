/*
 * Each run flips the elapsed-time view between visible and invisible, so repeated runs make it
 * blink. When stopRequested is true, the next run shows the view. Nothing happens while the view
 * is null.
 */
package com.CyleRia.AssalaNasri;

import android.view.View;

final class VisibilityToggler implements Runnable {
	
	VisibilityToggler(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void run() {
		
		if (activity.timeCurrentView == null) {
			return;
		}
		
		if (activity.stopRequested) {
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		} else {
			activity.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		
		activity.stopRequested = !activity.stopRequested;
		
	}
}
