/*
 * Resets the owner's infoDialogShown flag on a button press in its dialog, whichever button was
 * pressed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class ClearPendingOnClickB implements DialogInterface.OnClickListener {
	final Audio97354 owner;

	ClearPendingOnClickB(final Audio97354 owner) {
		this.owner=owner;
	}

	public final void onClick(final DialogInterface dialog,final int which) {
		owner.infoDialogShown=false;
	}
}
