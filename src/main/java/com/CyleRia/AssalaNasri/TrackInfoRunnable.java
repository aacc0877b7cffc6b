package com.CyleRia.AssalaNasri;

/**
 * Shows dialog 2 with only the title and path, clearing every other info field.
 */
final class TrackInfoRunnable
  implements Runnable
{
  final Audio97342 player;
  final AudioItem item;
  
  TrackInfoRunnable(Audio97342 audio, AudioItem audioItem)
  {
    player = audio;
    item = audioItem;
  }
  
  public final void run()
  {
    player.removeDialog(3);
    Audio97342.access$5000(player);
    Audio97342.access$5300(player);
    player.infoTitle = item.getTitle();
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoYear = "";
    player.infoComment = "";
    player.infoPath = item.getPath();
    Audio97342.access$4600(player);
    player.infoDialogShowing = true;
    player.showDialog(2);
  }
}
