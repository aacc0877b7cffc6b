/*
 * Cancel listener for the owner's progress dialog that works only through the owner's pendingTask
 * and pendingItem fields.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the track-info task and forgets it and its track.
 */
final class Audio97237ProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  private final Audio97237 owner;

  Audio97237ProgressCancelListener(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void onCancel(final DialogInterface dialog)
  {
    // With no task pending the cancel changes nothing. Clearing both fields lets a new request
    // start, and removeDialog(3) discards the cancelled dialog.
    if (owner.pendingTask != null)
    {
      owner.pendingTask.cancel(true);
      owner.pendingTask = null;
      owner.pendingItem = null;
      owner.removeDialog(3);
    }
  }
}
