/*
 * Cancel handler, run for example when the back key dismisses a dialog, that sets the
 * PlayerActivity's dialogShown flag to false; the dialog argument is unused.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

// Clears the dialog flag on cancel
@SuppressWarnings("all")
final class DismissFlagListener implements DialogInterface.OnCancelListener
{
    final PlayerActivity activity;
    
    DismissFlagListener(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.dialogShown = false;
    }
}
