/*
 * Metadata callback for Audio97359: fills its track-info fields from the result and the item,
 * clears the pending item and task, and swaps dialog 3 for dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackListInfoCallback implements TrackInfoCallback8 {
    final Audio97359 activity;
    final AudioItem item;

    PlaybackListInfoCallback(Audio97359 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata result) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // With a null result the dialog still opens, and artist, album and year fall back to empty
        // strings.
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
        // Zero makes PlaybackListScrollRunnable scroll the info view back to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
