package com.CyleRia.AssalaNasri;

/**
 * Same steps as PlayItemRunnable, for Audio97344.
 */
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
    Audio97344.access$3200(player, item, info);
    Audio97344.access$4600(player);
    // Set before showDialog so the dialog sees the flag on.
    player.infoDialogShowing = true;
    player.showDialog(2);
    Audio97344.access$4100(player, item.getUrl());
  }
}
