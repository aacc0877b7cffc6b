/*
 * Cancel handler that sets the PlayerActivityAlt's dialogShown flag to false when a dialog is
 * cancelled, such as by the back key.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Clears the dialog flag on cancel
@SuppressWarnings("all")
final class DismissFlagListenerAlt implements DialogInterface.OnCancelListener
{
	final PlayerActivityAlt activity;
	
	DismissFlagListenerAlt(PlayerActivityAlt playerActivity)
	{
		activity = playerActivity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.dialogShown = false;
	}
}
