/*
 * Shares playbackTask, pendingItem and dialog 3 with Audio97355. A cancel drops all three, so the
 * next request starts from a clean state.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Audio97355's cancel listener for the track info progress dialog: stops the running info task.
 */
final class Audio97355CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Audio97355 owner;

	Audio97355CancelTaskOnCancel(final Audio97355 owner) {
		this.owner=owner;
	}

	/**
	 * Nothing happens without a task, so dialog 3 then stays on screen.
	 */
	@Override public final void onCancel(final DialogInterface dialog) {
		if(owner.playbackTask!=null) {
			// Interrupts the task so its result does not reach a view the user has left.
			owner.playbackTask.cancel(true);
			owner.playbackTask=null;
			owner.pendingItem=null;
			// removeDialog, unlike dismiss, also discards the stored dialog, so the next
			// showDialog(3) builds it again.
			owner.removeDialog(3);
		}
	}
}
