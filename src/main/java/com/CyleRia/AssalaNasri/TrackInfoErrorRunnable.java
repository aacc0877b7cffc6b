package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Runnable to report a failure getting information about a track.
 *
 */
final class TrackInfoErrorRunnable implements Runnable {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	TrackInfoErrorRunnable(Audio97232 audio) {

		this.audio = audio;
	}

	@Override
	public final void run() {
		// The wait dialog is removed before the toast so that the error is not hidden behind it.
		audio.removeDialog(3);
		Toast.makeText(
						audio,
						R.string.unable_to_get_track_info,
						Toast.LENGTH_LONG).show();
	}
}
