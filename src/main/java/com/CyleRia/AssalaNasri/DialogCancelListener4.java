/*
 * Cancel listener that clears the activity's dialogShowing flag when a dialog is cancelled, so the
 * activity no longer counts it as open.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
    final Audio97351 activity;
    DialogCancelListener4(final Audio97351 activity)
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
