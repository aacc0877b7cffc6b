/*
 * When the dialog is cancelled, sets the owner's trackInfoShowing flag to false so the track info
 * dialog is no longer marked open.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97345ResetOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio97345 owner;
	
	Audio97345ResetOnCancel(Audio97345 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.trackInfoShowing = false;
	}
}
