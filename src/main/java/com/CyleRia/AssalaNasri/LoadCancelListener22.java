package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancels ongoing metadata load when user cancels the loading dialog.
 * Resets the info task and state.
 */
final class LoadCancelListener22
						implements DialogInterface.OnCancelListener {
	final Audio97357 activity;

	LoadCancelListener22(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Without a running task there is nothing to undo, so a cancel with a null task leaves the
		// state and the dialog as they are.
		if (activity.infoTask != null) {
			// cancel(true) lets the task be interrupted, and the resets below leave no stale task
			// or partial info for the next request.
			activity.infoTask.cancel(true);
			Audio97357.resetInfoState(activity);
			Audio97357.resetInfoTask(activity);
			activity.removeDialog(3);
		}
	}
}
