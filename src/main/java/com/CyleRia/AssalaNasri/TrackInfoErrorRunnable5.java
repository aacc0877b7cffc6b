/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text. It leaves
 * loadTask and dialogShowing as they were.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable
{
    final Audio97351 activity;
    TrackInfoErrorRunnable5(final Audio97351 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        final CharSequence text;
        text = this.activity.getText(R.string.unable_to_get_track_info);
        Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
    }
}
