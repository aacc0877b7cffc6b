/*
 * When its dialog is cancelled, cancels any running playback task with interruption, clears that
 * task and the pending item, and removes dialog 3.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Audio97353 owner;

	CancelTaskOnCancel(final Audio97353 owner) {
		this.owner=owner;
	}

	@Override public final void onCancel(final DialogInterface dialog) {
		if(owner.playbackTask!=null) {
			owner.playbackTask.cancel(true);
			owner.playbackTask=null;
			owner.pendingItem=null;
			owner.removeDialog(3);
		}
	}
}
