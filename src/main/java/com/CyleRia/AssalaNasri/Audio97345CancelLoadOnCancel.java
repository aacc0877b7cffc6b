/*
 * Cancel listener for dialog 3: if infoTask is pending it is cancelled with interruption, then
 * infoTask and trackInfoItem are cleared and the dialog removed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97345CancelLoadOnCancel implements DialogInterface.OnCancelListener {

	final Audio97345 owner;

	Audio97345CancelLoadOnCancel(Audio97345 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (owner.infoTask != null) 
		{
			owner.infoTask.cancel(true);
			owner.infoTask = null;
			owner.trackInfoItem = null;
			owner.removeDialog(3);
		}
	}
}
