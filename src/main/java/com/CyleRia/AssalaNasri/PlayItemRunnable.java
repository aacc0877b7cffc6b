package com.CyleRia.AssalaNasri;

/**
 * Runs on the UI thread after track details arrive: drops dialog 3, shows dialog 2, then hands the
 * item's URL to the player.
 */
final class PlayItemRunnable
  implements Runnable
{
  final Audio97342 player;
  final AudioItem item;
  final TrackMetadata3 info;
  
  PlayItemRunnable(Audio97342 audio, AudioItem audioItem, TrackMetadata3 metadata)
  {
	  player = audio;
	  item = audioItem;
	  info = metadata;
  }
  
  public final void run()
  {
    player.removeDialog(3);
    Audio97342.access$3200(player, item, info);
    Audio97342.access$4600(player);
    // Set before showDialog so the dialog's creation sees the flag already on.
    player.infoDialogShowing = true;
    player.showDialog(2);
    Audio97342.access$4100(player, item.getUrl());
  }
}
