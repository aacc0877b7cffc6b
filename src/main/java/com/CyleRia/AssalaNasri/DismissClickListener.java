/*
 * Any button press on the dialog clears the owner's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private final Audio97338 owner;

	DismissClickListener(Audio97338 owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.owner.showingTrackInfo = false;
	}
}
