/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
	final Audio97353 owner;

	TrackInfoErrorToast2(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
