package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is canceled. */
final class DialogCancelResetV2 implements DialogInterface.OnCancelListener
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates the listener.
     *
     * @param audio The Audio activity.
     */
    DialogCancelResetV2(final Audio97362 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Cancelling (back key or outside touch) must clear the flag just like the button does, or
        // the activity still treats the dialog as showing.
        audio.showingTrackInfo = false;
    }
}//end class
