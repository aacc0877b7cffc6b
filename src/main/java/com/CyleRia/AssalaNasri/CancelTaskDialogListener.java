/*
 * Cancelling the dialog cancels the running infoTask with interruption, clears it and getting, and
 * removes dialog 3; with no task running it does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
	CancelTaskDialogListener(Audio97365 audio97365) {
		this.activity = audio97365;
	}

	final Audio97365 activity;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.infoTask = null;
			this.activity.getting = null;
			this.activity.removeDialog(3);
		}
	}
}
