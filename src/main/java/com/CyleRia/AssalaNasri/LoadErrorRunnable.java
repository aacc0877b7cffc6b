package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Shows error toast when track info load fails.
 */
final class LoadErrorRunnable
						implements Runnable {
	final Audio97357 activity;

	LoadErrorRunnable(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Dialog 3 is the loading dialog that the info load path uses; it is removed before the
		// toast so that it does not stay on screen.
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
