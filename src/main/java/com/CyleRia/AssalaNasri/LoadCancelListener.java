package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Handles cancelling of task to load track info.
 *
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param a activity
	 */
	LoadCancelListener(Audio97232 a) {

		audio = a;
	}


	@Override
	public final void onCancel(DialogInterface dialog) {
		// cancel the ongoing track info request, if any
		if (audio.infoTask != null) {
			// cancel(true) may interrupt the background thread; onCancelled then drops the
			// listener so no result is delivered.
			audio.infoTask.cancel(true);
			Audio97232.clearInfoTask(audio);
			Audio97232.clearTrackInfoItem(audio);
			audio.removeDialog(3);
		}
	}
}
