/*
 * The fallback path when reading the tags fails: it opens the same dialog as FileMetadataCallback,
 * but from the item's title and description only.
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows Audio97325's track info dialog from the item alone when its tags could not be read.
 */
final class MetadataErrorRunnable implements Runnable
{
    private final Audio97325 activity;
    private final AudioItem item;

    MetadataErrorRunnable(Audio97325 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // The wait dialog and the pending item and task references are cleared before the info
        // fields are set.
        activity.removeDialog(3);
        activity.gettingTrackItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream fields are always blank here, since no tags were read.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // The flag and every field are set before showDialog(2) is called.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
