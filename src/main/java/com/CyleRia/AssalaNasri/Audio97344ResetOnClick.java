/*
 * On any dialog button press, whichever button, clears showingTrackInfo, the same reset the cancel
 * listener makes, so either way of closing resets it.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97344ResetOnClick implements DialogInterface.OnClickListener {
	
	final Audio97344 owner;
	
	Audio97344ResetOnClick(Audio97344 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.showingTrackInfo = false;
	}
}
