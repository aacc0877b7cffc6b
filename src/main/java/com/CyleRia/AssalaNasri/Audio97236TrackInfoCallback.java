/*
 * Fills the owner's track info fields from loaded metadata for one item and opens dialog 2;
 * artist, album and year come from the metadata, while the title and description come from the
 * item.
 */
package com.CyleRia.AssalaNasri;

final class Audio97236TrackInfoCallback implements TrackInfoCallback8
{
  private final Audio97236 owner;
  private final AudioItem item;

  Audio97236TrackInfoCallback(final Audio97236 owner, final AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  public final void onMetadataLoaded(final TrackMetadata sourceMetadata)
  {
    owner.removeDialog(3);
    owner.pendingItem = null;
    owner.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year blank, the same as the show-track-info task.
    if (sourceMetadata != null)
    {
      owner.trackInfoArtist = sourceMetadata.getArtist();
      owner.trackInfoAlbum = sourceMetadata.getAlbum();
      owner.trackInfoYear = sourceMetadata.getYear();
    }
    else
    {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    owner.trackInfoShoutcast = "";
    owner.trackInfoExtra = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    // Unlike the show-track-info task, pendingTask is cleared only after the fields are filled,
    // just before dialog 2 opens.
    owner.pendingTask = null;
    owner.showDialog(2);
  }
}
