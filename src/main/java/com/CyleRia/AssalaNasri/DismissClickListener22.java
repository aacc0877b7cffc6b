package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears track info flag when a dialog button is clicked.
 */
final class DismissClickListener22
						implements DialogInterface.OnClickListener {
	final Audio97357 activity;

	DismissClickListener22(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Resetting the flag here matches the cancel path in DismissCancelListener2, so both ways
		// of closing the dialog leave the same state.
		activity.showingTrackInfo = false;
	}
}
