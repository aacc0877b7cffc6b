/*
 * Any button click on the dialog, whatever index i it has, clears showingTrackInfo on the
 * Audio97365 activity.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class ClearFlagDialogListener implements DialogInterface.OnClickListener {
	ClearFlagDialogListener(Audio97365 audio97365) {
		this.activity = audio97365;
	}

	final Audio97365 activity;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.showingTrackInfo = false;
	}
}
