package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog button is clicked. */
final class DialogClickReset implements DialogInterface.OnClickListener
{
    /** Outer Audio instance. */
    final Audio97361 audio;

    /**
     * Creates the listener.
     *
     * @param audio The Audio activity.
     */
    DialogClickReset(final Audio97361 audio)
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
