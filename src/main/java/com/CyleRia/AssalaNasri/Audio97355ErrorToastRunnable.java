/*
 * Runs wherever it is posted. The progress dialog is removed first, then a long toast shows the
 * unable_to_get_track_info text; the pending item and the task are left untouched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Audio97355's step when no track was chosen for track info: drops dialog 3 and reports the
 * failure.
 */
final class Audio97355ErrorToastRunnable implements Runnable {
	final Audio97355 owner;

	Audio97355ErrorToastRunnable(final Audio97355 owner) {
		this.owner=owner;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
