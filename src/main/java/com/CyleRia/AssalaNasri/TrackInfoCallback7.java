/*
 * When metadata arrives, removes dialog 3 and clears getting. It then fills title and description
 * from the item and artist, album and year from the metadata, with shoutcast always empty. It
 * resets the scroll, clears the loader and shows dialog 2 last.
 */
package com.CyleRia.AssalaNasri;

// TrackInfoCallback — Applies loaded track info and shows the track info dialog.
final class TrackInfoCallback7 implements TrackInfoCallback8 {
    final Audio97364 activity;
    final AudioItem item;

    TrackInfoCallback7(Audio97364 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata trackInfo) {
        activity.removeDialog(3);
        com.CyleRia.AssalaNasri.Audio97364.clearGetting(activity);
        activity.title = item.getTitle();

        // Null metadata leaves the three fields as empty strings, not null.
        if (trackInfo != null) {
            activity.artist = trackInfo.getArtist();
            activity.album = trackInfo.getAlbum();
            activity.year = trackInfo.getYear();
        } else {
            activity.artist = "";
            activity.album = "";
            activity.year = "";
        }
        activity.shoutcast = "";
        activity.description = item.getDescription();

        com.CyleRia.AssalaNasri.Audio97364.resetScrollY(activity);
        activity.showingTrackInfo = true;
        // The loader is cleared only after every field is filled, just before showDialog.
        com.CyleRia.AssalaNasri.Audio97364.clearLoader(activity);
        activity.showDialog(2);
    }
}
