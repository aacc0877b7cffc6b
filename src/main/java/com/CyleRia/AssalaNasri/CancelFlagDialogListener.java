/*
 * Cancelling the dialog clears showingTrackInfo on the Audio97367 activity, so the track info no
 * longer counts as shown.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelFlagDialogListener implements DialogInterface.OnCancelListener {
	CancelFlagDialogListener(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.activity.showingTrackInfo = false;
	}
}
