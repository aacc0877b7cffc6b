package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancels ongoing metadata load when user cancels the loading dialog.
 * Resets the info task and state.
 */
final class LoadCancelListener5
						implements DialogInterface.OnCancelListener {
	final Audio97356 activity;

	LoadCancelListener5(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Without a running task there is nothing to undo, so a cancel with a null task leaves the
		// state and the dialog as they are.
		if (activity.metadataLoadTask != null) {
			// cancel(true) lets the task be interrupted, and the resets below leave no stale task
			// or partial info behind for the next request.
			activity.metadataLoadTask.cancel(true);
			Audio97356.resetInfoState(activity);
			Audio97356.resetInfoTask(activity);
			activity.removeDialog(3);
		}
	}
}
