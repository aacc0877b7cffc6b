package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears track info flag when a dialog button is clicked.
 */
final class DismissClickListener2
						implements DialogInterface.OnClickListener {
	final Audio97356 activity;

	DismissClickListener2(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Resetting the flag here matches the cancel path in DismissCancelListener, so both ways
		// of closing the dialog leave the same state.
		activity.showingTrackInfo = false;
	}
}
