/*
 * Runs once track details arrive for Audio97344. It removes dialog 3, passes the item and metadata
 * to setTrackInfo, scrolls back to the top, flags the info as showing and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class PlayItemRunnableAlt
  implements Runnable
{
  final Audio97344 player;
  final AudioItem item;
  final TrackMetadata3 info;
  
  PlayItemRunnableAlt(Audio97344 audio, AudioItem audioItem, TrackMetadata3 metadata)
  {
    player = audio;
    item = audioItem;
    info = metadata;
  }
  
  public final void run()
  {
    player.removeDialog(3);
    player.setTrackInfo(item, info);
    player.trackInfoScrollY = 0;
    player.showingTrackInfo = true;
    player.showDialog(2);
    // The return value of isNewHtml is discarded here.
    player.isNewHtml(item.getUrl());
  }
}
