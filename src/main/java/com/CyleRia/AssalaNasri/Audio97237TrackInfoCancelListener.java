/*
 * Keeps owner.showingTrackInfo in line with the screen when the dialog is cancelled by back or by
 * a touch outside it.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog marks it as no longer shown.
 */
final class Audio97237TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  private final Audio97237 owner;

  Audio97237TrackInfoCancelListener(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void onCancel(final DialogInterface dialog)
  {
    owner.showingTrackInfo = false;
  }
}
