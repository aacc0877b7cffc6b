/*
 * The which argument is ignored, so any button clears infoDialogShown. Back and outside touches go
 * through Audio97355ClearPendingOnCancel instead.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Audio97355's track info dialog, closed by its button: clears infoDialogShown.
 */
final class Audio97355ClearPendingOnClick implements DialogInterface.OnClickListener {
	final Audio97355 owner;

	Audio97355ClearPendingOnClick(final Audio97355 owner) {
		this.owner=owner;
	}

	public final void onClick(final DialogInterface dialog,final int which) {
		owner.infoDialogShown=false;
	}
}
