/*
 * Any button click on the dialog, whatever index i it has, clears showingTrackInfo on the
 * Audio97367 activity.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
	ClearFlagClickListener(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.activity.showingTrackInfo = false;
	}
}
