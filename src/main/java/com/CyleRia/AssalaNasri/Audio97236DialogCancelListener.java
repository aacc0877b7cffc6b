/*
 * Clears the owner's showingTrackInfo flag when the dialog it is attached to is cancelled; the OK
 * listener clears the same flag on a click.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class Audio97236DialogCancelListener
  implements android.content.DialogInterface.OnCancelListener
{
  private final Audio97236 owner;

  Audio97236DialogCancelListener(final Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void onCancel(
      final DialogInterface dialog)
  {
    owner.showingTrackInfo = false;
  }
}
