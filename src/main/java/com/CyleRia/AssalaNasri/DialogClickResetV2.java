package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog button is clicked. */
final class DialogClickResetV2 implements DialogInterface.OnClickListener
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates the listener.
     *
     * @param audio The Audio activity.
     */
    DialogClickResetV2(final Audio97362 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Any button clears the flag. The which argument is ignored.
        audio.showingTrackInfo = false;
    }
}//end class
