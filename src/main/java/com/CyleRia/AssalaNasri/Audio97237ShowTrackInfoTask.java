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

  /**
   * Shows dialog 2 with only the item's title and description; all metadata fields are left empty.
   */
  public final void run()
  {
    owner.removeDialog(3);
    Audio97237.clearTrackInfo(owner);
    // The load task is stopped before the fields are filled, so a late result cannot overwrite
    // them.
    Audio97237.stopLoadTask(owner);

    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoExtra = item.getDescription();
    Audio97237.refreshTrackInfo(owner);

    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
