package com.CyleRia.AssalaNasri;

/** Shows the track info dialog once track metadata is resolved. */
final class TrackResolveHandler implements TrackInfoCallback8
{
    /** Outer Audio instance. */
    final Audio97361 audio;

    /** Reference to AudioItem to be resolved. */
    final AudioItem item;

    /**
     * Creates the metadata callback.
     *
     * @param audio The Audio activity.
     * @param item Reference to AudioItem to be resolved.
     */
    TrackResolveHandler(final Audio97361 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata info)
    {
        // Dialog 3 is removed rather than only dismissed, so the next showDialog(3) builds it
        // fresh.
        audio.removeDialog(3);
        Audio97361.clearPendingItem(audio);
        audio.trackInfoTitle = item.getTitle();

        // A null info means no metadata was found. The fields are blanked so the dialog never
        // shows the previous track's values.
        if (info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else
        {
            //no metadata available
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio97361.resetTrackInfoScrollY(audio);
        // Set before showDialog(2). It is cleared again by the dialog's cancel and click
        // listeners.
        audio.showingTrackInfo = true;
        Audio97361.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}//end class
