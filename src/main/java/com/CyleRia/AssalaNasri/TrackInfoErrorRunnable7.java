/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got, for the
 * Audio97365 activity.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
	TrackInfoErrorRunnable7(Audio97365 audio97365) {
		this.activity = audio97365;
	}

	final Audio97365 activity;

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
