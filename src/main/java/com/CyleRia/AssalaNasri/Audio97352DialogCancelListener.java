/*
 * Cancel listener that writes a single field of its Audio97352 screen, setting dialogShowing to
 * false; the DialogInterface it receives is never read.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears the dialog flag when the dialog is dismissed with back or an outside tap.
 */
final class Audio97352DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio97352 activity;
    Audio97352DialogCancelListener(final Audio97352 activity)
    {
        this.activity = activity;
    }
    
    // Interface
    @Override
    public final void onCancel(final DialogInterface dialog)
    { 
        this.activity.dialogShowing = false;
    }
}
