/*
 * Receives loaded metadata for one AudioItem, fills Audio97358's track-info fields from it and
 * from the item, then swaps dialog 3 for dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackInfoCallback implements TrackInfoCallback8 {
    final Audio97358 activity;
    final AudioItem item;

    PlaybackInfoCallback(Audio97358 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata result) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog; artist, album and year become empty strings, while
        // title and description come from the item.
        if (result != null) {
            this.activity.trackInfoArtist = result.getArtist();
            this.activity.trackInfoAlbum = result.getAlbum();
            this.activity.trackInfoYear = result.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Zero makes PlaybackScrollRunnable scroll the info view back to the top.
        this.activity.scrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
