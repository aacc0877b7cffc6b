/*
 * Handles a failed track info load: removes dialog 3 from the activity, then shows a long toast
 * with the unable-to-get-track-info string.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Shows error toast when track info load fails.
 */
final class TrackInfoErrorRunnable6
							implements Runnable {
	final Audio97356 activity;

	TrackInfoErrorRunnable6(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
