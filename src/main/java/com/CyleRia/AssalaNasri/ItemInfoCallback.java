/*
 * Fills the activity's track-info fields for one item once its metadata arrives, then swaps dialog
 * 3 for dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class ItemInfoCallback
        implements TrackInfoCallback8 {
    final Audio97360 activity;
    final AudioItem item;

    ItemInfoCallback(Audio97360 audio97360, AudioItem audioItem) {
        this.activity = audio97360;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata2) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null metadata result still shows the dialog, with artist, album and year blank and
        // only the title and description taken from the item.
        if (trackMetadata2 != null) {
            this.activity.trackInfoArtist = trackMetadata2.getArtist();
            this.activity.trackInfoAlbum = trackMetadata2.getAlbum();
            this.activity.trackInfoYear = trackMetadata2.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        // Shown last, after all fields, showingTrackInfo and the cleared infoTask are in place.
        this.activity.showDialog(2);
    }
}
