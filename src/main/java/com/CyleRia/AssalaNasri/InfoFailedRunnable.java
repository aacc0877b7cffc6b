/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class InfoFailedRunnable implements Runnable {
	InfoFailedRunnable(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
