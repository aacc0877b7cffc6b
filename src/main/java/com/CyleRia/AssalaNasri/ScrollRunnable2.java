/*
 * Restores the saved vertical offset infoScrollY on the given ScrollView, always at horizontal
 * position 0.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollRunnable2
  implements Runnable
{
  final Audio97342 player;
  final ScrollView sv;
  
  ScrollRunnable2(Audio97342 audio, ScrollView view)
  {
    player = audio;
    sv = view;
  }
  
  public final void run()
  {
    sv.scrollTo(0, player.infoScrollY);
  }
}
