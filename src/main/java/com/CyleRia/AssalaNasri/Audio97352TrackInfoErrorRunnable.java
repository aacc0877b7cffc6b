/*
 * Error path for an Audio97352 track info request. It removes a dialog and shows a toast, so it
 * must run on the main thread; the activity serves both as the dialog owner and as the toast's
 * context.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells that no track info could be got.
 */
final class Audio97352TrackInfoErrorRunnable implements Runnable
{
    final Audio97352 activity;
    Audio97352TrackInfoErrorRunnable(final Audio97352 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        // Closes the loading dialog so the toast is not hidden behind it.
        this.activity.removeDialog(3);
        final CharSequence text;
        // The text comes from a string resource, so it follows the device language.
        text = this.activity.getText(R.string.unable_to_get_track_info);
        Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
    }
}
