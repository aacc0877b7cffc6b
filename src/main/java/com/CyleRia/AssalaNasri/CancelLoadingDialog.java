package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/** Callback for track info loading dialog. */
final class CancelLoadingDialog implements DialogInterface.OnCancelListener
{
    /** Outer Audio instance. */
    final Audio97361 audio;

    /**
     * Creates the listener.
     *
     * @param audio The Audio activity.
     */
    CancelLoadingDialog(final Audio97361 audio)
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
            Audio97361.clearTrackInfoTask(audio);
            Audio97361.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}//end class
