/*
 * Pairs with the cancel listener so both ways of closing the dialog clear owner.showingTrackInfo.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button marks it as no longer shown.
 */
final class Audio97237TrackInfoOkListener
  implements DialogInterface.OnClickListener
{
  private final Audio97237 owner;

  Audio97237TrackInfoOkListener(final Audio97237 owner)
  {
    this.owner = owner;
  }

  /**
   * The button index is ignored, so any button this listener is set on does the same.
   */
  public final void onClick(final DialogInterface dialog, final int which)
  {
    owner.showingTrackInfo = false;
  }
}
