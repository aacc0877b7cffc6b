/*
 * Before filling the fields it removes dialog 3 and clears trackInfoItem and infoTask, so no
 * pending lookup stays recorded. It resets infoScrollY so the dialog opens at the top, and sets
 * infoDialogShowing before showDialog(2).
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows dialog 2 with only the title and description, clearing every other info field.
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
    player.trackInfoItem = null;
    player.infoTask = null;
    player.infoTitle = item.getTitle();
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoYear = "";
    player.infoComment = "";
    // infoPath takes the item's description, as TrackInfoCallback2 does.
    player.infoPath = item.getDescription();
    player.infoScrollY = 0;
    player.infoDialogShowing = true;
    player.showDialog(2);
  }
}
