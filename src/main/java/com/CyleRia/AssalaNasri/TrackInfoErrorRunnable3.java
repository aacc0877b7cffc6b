/*
 * Replaces dialog 3 with a toast showing the unable_to_get_track_info string; a duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorRunnable3
  implements Runnable
{
  final Audio97342 player;
  
  TrackInfoErrorRunnable3(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void run()
  {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
  }
}
