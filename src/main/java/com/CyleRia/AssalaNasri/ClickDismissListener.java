/*
 * Button-click handler that sets the PlayerActivity's dialogShown flag to false whichever button
 * was pressed; it makes no call on the dialog itself.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Clears the dialog flag on click
@SuppressWarnings("all")
final class ClickDismissListener implements android.content.DialogInterface.OnClickListener
{
    final PlayerActivity activity;
    
    ClickDismissListener(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.dialogShown = false;
    }
}
