/*
 * Pairs with Audio97355ClearPendingOnClick: whichever way the track info dialog closes, the flag
 * that marks it as shown goes back to false.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Audio97355's track info dialog, dismissed by back or outside touch: clears infoDialogShown.
 */
final class Audio97355ClearPendingOnCancel implements DialogInterface.OnCancelListener {
	final Audio97355 owner;

	Audio97355ClearPendingOnCancel(final Audio97355 owner) {
		this.owner=owner;
	}

	@Override public final void onCancel(final DialogInterface dialog) {
		owner.infoDialogShown=false;
	}
}
