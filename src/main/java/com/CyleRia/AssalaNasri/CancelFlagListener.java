/*
 * Cancelling the dialog, for example with the back key, clears infoDialogShowing so the screen
 * records the info dialog as closed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class CancelFlagListener
  implements DialogInterface.OnCancelListener
{
  final Audio97342 player;
  
  CancelFlagListener(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    player.infoDialogShowing = false;
  }
}
