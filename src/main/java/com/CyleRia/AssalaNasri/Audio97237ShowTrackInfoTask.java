/*
 * Shows track info for one item from its title and description alone: it closes dialog 3, forgets
 * the pending item and task, empties artist, album, year and shoutcast, and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

/**
 * Track info response handler
 */
final class Audio97237ShowTrackInfoTask
  implements Runnable
{
  private final Audio97237 owner;
  private final AudioItem item;

  Audio97237ShowTrackInfoTask(final Audio97237 owner, final AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  public final void run()
  {
    owner.removeDialog(3);
    owner.pendingItem = null;
    // The task is dropped before the fields are filled.
    owner.pendingTask = null;

    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getDescription();
    // Resetting to 0 makes the scroll task bring the view back to the top.
    owner.trackInfoScrollY = 0;

    // The showing flag is set before the dialog opens; the dialog's OK and cancel listeners clear
    // it again.
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
