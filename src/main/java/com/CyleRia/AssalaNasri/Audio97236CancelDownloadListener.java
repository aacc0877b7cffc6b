/*
 * When the download dialog is cancelled, this cancels the owner's pending task, clears that task
 * and its pending item, then removes dialog 3.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97236CancelDownloadListener
  implements android.content.DialogInterface.OnCancelListener
{
  private final Audio97236 owner;

  Audio97236CancelDownloadListener(final Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void onCancel(final DialogInterface dialog)
  {
    // With no pending task, cancelling leaves dialog 3 and the owner's state as they are.
    if (owner.pendingTask != null)
    {
      owner.pendingTask.cancel(true);
      owner.pendingTask = null;
      owner.pendingItem = null;
      owner.removeDialog(3);
    }
  }
}
