/*
 * Click listener that clears the activity's dialogShowing flag on any button press. The which
 * argument is ignored, so every button has the same effect.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener
{
    final Audio97351 activity;
    DialogClickListener4(final Audio97351 activity)
    {
        this.activity = activity;
    }
    
    // Interface
    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which)
    { 
        this.activity.dialogShowing = false;
    }
}
