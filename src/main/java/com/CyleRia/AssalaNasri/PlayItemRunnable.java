package com.CyleRia.AssalaNasri;

/**
 * Runs on the UI thread after track details arrive: drops dialog 3, shows dialog 2, then checks the
 * item's URL against the last stream whose status page failed (the answer is not used).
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
    player.setTrackInfo(item, info);
    player.infoScrollY = 0;
    // Set before showDialog so the dialog's creation sees the flag already on.
    player.infoDialogShowing = true;
    player.showDialog(2);
    player.isNewHtml(item.getUrl());
  }
}
