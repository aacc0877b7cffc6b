/*
 * Button-click handler that sets the PlayerActivityAlt's dialogShown flag to false for any button;
 * the dialog and which arguments are not used.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Clears the dialog flag on click
@SuppressWarnings("all")
final class ClickDismissListenerAlt implements android.content.DialogInterface.OnClickListener
{
	final PlayerActivityAlt activity;
	
	ClickDismissListenerAlt(PlayerActivityAlt playerActivity)
	{
		activity = playerActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.dialogShown = false;
	}
}
