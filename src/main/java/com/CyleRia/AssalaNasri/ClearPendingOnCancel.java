/*
 * Resets the owner's showingTrackInfo flag when its dialog is cancelled rather than closed with a
 * button.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class ClearPendingOnCancel implements DialogInterface.OnCancelListener {
	final Audio97353 owner;

	ClearPendingOnCancel(final Audio97353 owner) {
		this.owner=owner;
	}

	@Override public final void onCancel(final DialogInterface dialog) {
		owner.showingTrackInfo=false;
	}
}
