/*
 * Cancel listener that stops the activity's pending track load when its dialog is cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener
{
    final Audio97351 activity;
    LoadCancelListener4(final Audio97351 activity)
    {
        this.activity = activity;
    }
    
    // Interface
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Without a load task the cancel does nothing. With one, the task is cancelled, the fields
        // tied to it are cleared and dialog 3 is removed.
        if (this.activity.loadTask != null)
        {
            this.activity.loadTask.cancel(true);
            this.activity.loadTask = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
