/*
 * Cancelling the dialog clears showingTrackInfo on the Audio97365 activity, so the track info no
 * longer counts as shown.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
	CancelFlagListener2(Audio97365 audio97365) {
		this.activity = audio97365;
	}

	final Audio97365 activity;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.activity.showingTrackInfo = false;
	}
}
