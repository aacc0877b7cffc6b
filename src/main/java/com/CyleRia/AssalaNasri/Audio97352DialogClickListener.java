/*
 * Button listener for an Audio97352 dialog that sets the screen's dialogShowing to false; neither
 * the dialog nor the which value is read, so positive, negative and neutral buttons all act the
 * same.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Clears the dialog flag on any button press, whatever button was pressed.
 */
final class Audio97352DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio97352 activity;
    Audio97352DialogClickListener(final Audio97352 activity)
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
