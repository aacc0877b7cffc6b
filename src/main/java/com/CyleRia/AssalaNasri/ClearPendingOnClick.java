/*
 * Resets the owner's showingTrackInfo flag on a button press in its dialog, whichever button was
 * pressed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class ClearPendingOnClick implements DialogInterface.OnClickListener {
	final Audio97353 owner;

	ClearPendingOnClick(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void onClick(final DialogInterface dialog,final int which) {
		owner.showingTrackInfo=false;
	}
}
