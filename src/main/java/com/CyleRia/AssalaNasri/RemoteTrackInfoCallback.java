/*
 * When metadata arrives, removes dialog 3 and clears getting and infoTask. It then fills the track
 * info fields: title and description come from the item, artist, album and year come from the
 * metadata, and shoutcast is always empty. Finally it resets the scroll to the top and shows
 * dialog 2, after every field is set.
 */
package com.CyleRia.AssalaNasri;

// TrackInfoCallback8 (onMetadataLoaded)
// Shows trackInfoDialog
final class RemoteTrackInfoCallback implements TrackInfoCallback8 {
    final Audio97365 activity;
    final AudioItem item;

    RemoteTrackInfoCallback(Audio97365 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata trackInfo) {
        activity.removeDialog(3);
        activity.getting = null;
        activity.trackInfoTitle = item.getTitle();

        // Null metadata gives empty strings, not nulls, for artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
