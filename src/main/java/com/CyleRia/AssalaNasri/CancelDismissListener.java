/*
 * When the dialog is cancelled, clears the owner's showingTrackInfo flag so track info no longer
 * counts as shown.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	private final Audio97338 owner;

	CancelDismissListener(Audio97338 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		this.owner.showingTrackInfo = false;
	}
}
