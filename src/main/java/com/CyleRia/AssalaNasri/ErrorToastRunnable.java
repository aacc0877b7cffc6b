/*
 * Closes dialog 3, then shows a long toast telling the user that track info could not be fetched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
	private final Audio97338 owner;

	ErrorToastRunnable(Audio97338 owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}
}
