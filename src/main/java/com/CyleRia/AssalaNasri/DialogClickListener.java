package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Handles the button events for the small track info playback dialog.
 *
 */
final class DialogClickListener implements
		DialogInterface.OnClickListener {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	DialogClickListener(final Audio97232 audio) {

		this.audio = audio;
	}


	/** Marks the ready-state as false. */
	@Override
	public final void onClick(DialogInterface noninterface, int button) {

		// let audio system know we're no longer displaying the properties
		// dialog
		audio.showingTrackInfo = false;
	}
}
