package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancels the running info task when its progress dialog is cancelled; does nothing if no task
 * exists.
 */
final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	private final Audio97337 owner;

	TaskCancelListener2(Audio97337 owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		if (owner.infoTask != null) {
			owner.infoTask.cancel(true);
			owner.dismissLoadListener();
			owner.abortInfoRetrieval();
			// Dialog id 3 is removed, not dismissed, so it is rebuilt next time.
			owner.removeDialog(3);
		}
	}
}
