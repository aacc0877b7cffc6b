/*
 * If a track info task is running when the dialog is cancelled, cancels it allowing interruption,
 * forgets the pending item and removes dialog 3.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelTaskListener2 implements
		DialogInterface.OnCancelListener {
	private final Audio97338 owner;

	CancelTaskListener2(Audio97338 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		if (this.owner.infoTask != null) {
			this.owner.infoTask.cancel(true);
			this.owner.infoTask = null;
			this.owner.pendingTrackInfoItem = null;
			this.owner.removeDialog(3);
		}
	}
}
