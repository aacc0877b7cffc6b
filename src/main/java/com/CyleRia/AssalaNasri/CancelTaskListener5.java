/*
 * Cancelling the dialog cancels the running infoTask with interruption, clears it and pendingItem,
 * and removes dialog 3; with no task running it does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
	CancelTaskListener5(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.infoTask = null;
			this.activity.pendingItem = null;
			this.activity.removeDialog(3);
		}
	}
}
