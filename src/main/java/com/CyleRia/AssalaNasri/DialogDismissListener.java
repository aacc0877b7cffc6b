/*
 * Clears the activity's showingTrackInfo flag when the dialog this is attached to is cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
	
	
	DialogDismissListener(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		
		
		activity.showingTrackInfo = false;
	}
	
}
