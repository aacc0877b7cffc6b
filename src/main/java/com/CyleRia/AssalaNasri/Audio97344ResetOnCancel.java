/*
 * When the dialog is cancelled, clears the owner's showingTrackInfo flag so the track info dialog
 * is no longer marked as open.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97344ResetOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio97344 owner;
	
	Audio97344ResetOnCancel(Audio97344 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.showingTrackInfo = false;
	}
}
