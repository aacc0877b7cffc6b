/*
 * Clears the owner's showingTrackInfo flag on a click, whichever button was pressed; the cancel
 * listener does the same when the dialog is cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97236DialogOkListener
  implements android.content.DialogInterface.OnClickListener
{
  private final Audio97236 owner;

  Audio97236DialogOkListener(final Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void onClick(
      final DialogInterface dialog, final int which)
  {
    owner.showingTrackInfo = false;
  }
}
