/*
 * Metadata listener for Audio97352. When the tag read finishes, it closes the loading dialog and
 * copies the item's title and description plus the tags into the screen's fields. It then resets
 * the scroll offset and opens the info dialog, which reads those fields. Null metadata leads to
 * blank tag fields.
 */
package com.CyleRia.AssalaNasri;

/**
 * Fills the info dialog from the tags read from a bundled or downloaded track.
 */
final class Audio97352TrackInfoCallback implements TrackInfoCallback8
{
    final Audio97352 owner;
    final AudioItem item;
    Audio97352TrackInfoCallback(final Audio97352 a_owner,
                       final AudioItem a_item)
    {
        this.owner = a_owner;
        this.item = a_item;
    }
    
    // Interface
    @Override
    public final void onMetadataLoaded(final TrackMetadata a_track)
    {
        // Closes the loading dialog before filling in the fields of the info dialog.
        this.owner.removeDialog(3);
        // Clearing trackInfoItem marks the request as finished.
        this.owner.trackInfoItem = null;
        this.owner.trackName = this.item.getTitle();
        // With no metadata, album, artist and year are blanked so stale values from an earlier
        // track do not show.
        if (a_track != null)
        {
            this.owner.albumName = a_track.getAlbum();
            this.owner.artistName = a_track.getArtist();
            this.owner.yearText = a_track.getYear();
        }
        else
        {
            this.owner.albumName = "";
            this.owner.artistName = "";
            this.owner.yearText = "";
        }
        // Owner text is always blank on this path; only album, artist and year depend on the
        // metadata.
        this.owner.ownerText = "";
        this.owner.detailText = this.item.getDescription();
        this.owner.scrollPosition = 0;
        // Marked as showing before showDialog so the cancel and click listeners can reset it.
        this.owner.dialogShowing = true;
        // The task reference is dropped only after its result has been copied into the fields.
        this.owner.loadTask = null;
        this.owner.showDialog(2);
    }
}
