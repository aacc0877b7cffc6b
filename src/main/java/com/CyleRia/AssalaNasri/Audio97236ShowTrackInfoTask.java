/*
 * Shows track info for one item using only its title and description: it removes dialog 3, drops
 * the pending item and task, blanks artist, album, year and shoutcast, and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

/**
 * Track info response handler
 */
final class Audio97236ShowTrackInfoTask
  implements Runnable
{
  private final Audio97236 owner;
  private final AudioItem item;

  Audio97236ShowTrackInfoTask(final Audio97236 owner, final AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  public final void run()
  {
    owner.removeDialog(3);
    owner.pendingItem = null;
    owner.pendingTask = null;

    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoExtra = item.getDescription();
    // A zero offset makes the scroll task return the view to the top.
    owner.trackInfoScrollY = 0;

    // The flag is set before showDialog, so the dialog listeners can clear it when the dialog
    // ends.
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
