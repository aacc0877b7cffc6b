/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got, for the
 * Audio97367 activity.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
	TrackInfoErrorToastRunnable(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
