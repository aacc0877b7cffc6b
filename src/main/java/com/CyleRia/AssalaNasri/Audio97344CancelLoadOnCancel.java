/*
 * Cancel listener for dialog 3: if a track-info task is pending it is cancelled with interruption,
 * then the task and item are cleared and the dialog removed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97344CancelLoadOnCancel implements DialogInterface.OnCancelListener {

	final Audio97344 owner;

	Audio97344CancelLoadOnCancel(Audio97344 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no pending task nothing happens, so a second cancel does nothing.
		if (owner.trackInfoTask != null) 
		{
			owner.trackInfoTask.cancel(true);
			owner.trackInfoTask = null;
			owner.trackInfoItem = null;
			owner.removeDialog(3);
		}
	}
}
