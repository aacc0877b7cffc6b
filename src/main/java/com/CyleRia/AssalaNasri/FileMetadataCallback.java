/*
 * Called with the tags read for one AudioItem; it fills Audio97325's track-info fields and swaps
 * dialog 3 for dialog 2.
 */
package com.CyleRia.AssalaNasri;

/**
 * Takes the tags read from a bundled or downloaded track and shows them in Audio97325's track
 * info dialog.
 */
final class FileMetadataCallback implements TrackInfoCallback8
{
    private final Audio97325 activity;
    private final AudioItem item;

    FileMetadataCallback(Audio97325 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        // Dialog 3 is removed first, and the pending item and task references are cleared, before
        // the new fields are written.
        activity.removeDialog(3);
        activity.gettingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A file track has no stream status, so the stream field is always blanked.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll position is reset so each newly shown track opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        // Every field above is filled before showDialog(2) is called.
        activity.showDialog(2);
    }
}
