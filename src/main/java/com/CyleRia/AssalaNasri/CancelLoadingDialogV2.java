package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/** Callback for track info loading dialog. */
final class CancelLoadingDialogV2 implements DialogInterface.OnCancelListener
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates the listener.
     *
     * @param audio The Audio activity.
     */
    CancelLoadingDialogV2(final Audio97362 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no task running there is nothing to stop, so the dialog state is left unchanged.
        if (audio.trackInfoTask != null)
        {
            // Passing true may interrupt the background lookup, so its callbacks must not rely on
            // finishing.
            audio.trackInfoTask.cancel(true);
            Audio97362.clearTrackInfoTask(audio);
            Audio97362.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}//end class
