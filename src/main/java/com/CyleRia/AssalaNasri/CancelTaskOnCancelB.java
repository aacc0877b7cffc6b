/*
 * On dialog cancel, stops the owner's playback task with interruption, forgets it and the pending
 * item, and removes dialog 3; nothing happens without a task.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelTaskOnCancelB implements DialogInterface.OnCancelListener {
	final Audio97354 owner;

	CancelTaskOnCancelB(final Audio97354 owner) {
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
