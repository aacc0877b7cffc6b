/*
 * Clears showingTrackInfo when any button of the dialog this listener is attached to is clicked.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	
	
	
	DialogOkListener(Audio97363 activity) {
		this.activity = activity;
	}
	
	
	final Audio97363 activity;
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		activity.showingTrackInfo = false;
	}
}
