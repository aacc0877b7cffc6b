/*
 * Clicking any button on the dialog clears infoDialogShowing, whichever button was pressed, so the
 * screen records the info dialog as closed.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class ClickFlagListener
  implements DialogInterface.OnClickListener
{
  final Audio97342 player;
  
  ClickFlagListener(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    player.infoDialogShowing = false;
  }
}
