/*
 * showingTrackInfo goes false on the usual dialog cancel paths, back or a touch outside; the OK
 * button is handled by TrackInfoOkListener.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancelling Audio97325's track info dialog: the dialog is no longer shown.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    private final Audio97325 activity;

    TrackInfoCancelListener(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
