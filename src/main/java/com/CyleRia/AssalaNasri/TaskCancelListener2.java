/*
 * On dialog cancel with a running track info task, cancels it allowing interruption, resets the
 * owner's track state and info, and removes dialog 3.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	private final PlayerActivityAlt owner;

	TaskCancelListener2(PlayerActivityAlt owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		if (owner.infoTask != null) {
			owner.infoTask.cancel(true);
			PlayerActivityAlt.resetTrackState(owner);
			PlayerActivityAlt.clearTrackInfo(owner);
			owner.removeDialog(3);
		}
	}
}
