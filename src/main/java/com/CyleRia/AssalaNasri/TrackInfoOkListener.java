/*
 * Sets the same flag as TrackInfoCancelListener, so showingTrackInfo ends false whether the dialog
 * is closed by OK or cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * The OK button of Audio97325's track info dialog: the dialog is no longer shown.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
    private final Audio97325 activity;

    TrackInfoOkListener(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
