package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Handles the cancel events of the small track info playback dialog.
 *
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	DialogCancelListener(final Audio97232 audio) {

		this.audio = audio;
	}


	/** Marks the ready state as false. */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// let audio system know we're no longer displaying the properties
		// dialog
		audio.showingTrackInfo = false;
	}
}
