/*
 * When dialog 3 is cancelled while a track-info loader exists, calls cancel(true) on it, clears
 * the activity's task and pending item, and removes the dialog; with no loader it does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LoadCancelListener7 implements DialogInterface.OnCancelListener {
	
	LoadCancelListener7(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoLoader != null) {
			
			activity.trackInfoLoader.cancel(true);
			Audio97363.clearTrackInfoTask(activity);
			Audio97363.clearPendingItem(activity);
			activity.removeDialog(3);
		}
	}
}
