/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, for when
 * loading track info fails.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class Audio97344TrackInfoErrorToast implements Runnable {

	final Audio97344 owner;
	
	Audio97344TrackInfoErrorToast(Audio97344 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
