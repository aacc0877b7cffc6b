package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears track info flag when dialog is dismissed via back press or touch
 * outside.
 */
final class DismissCancelListener2
						implements DialogInterface.OnCancelListener {
	final Audio97357 activity;

	DismissCancelListener2(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Resetting the flag here matches the button path in DismissClickListener22, so both ways
		// of closing the dialog leave the same state.
		activity.showingTrackInfo = false;
	}
}
