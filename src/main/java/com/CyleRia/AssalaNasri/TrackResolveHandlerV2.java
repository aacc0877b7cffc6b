package com.CyleRia.AssalaNasri;

/** Shows the track info dialog once track metadata is resolved. */
final class TrackResolveHandlerV2 implements TrackInfoCallback8
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /** Reference to AudioItem to be resolved. */
    final AudioItem item;

    /**
     * Creates the metadata callback.
     *
     * @param audio The Audio activity.
     * @param item Reference to AudioItem to be resolved.
     */
    TrackResolveHandlerV2(final Audio97362 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata info)
    {
        // Dialog 3 is removed rather than dismissed, so the next showDialog(3) builds it fresh.
        audio.removeDialog(3);
        Audio97362.clearPendingItem(audio);
        audio.trackInfoTitle = item.getTitle();

        // A null info means no metadata was found. The fields are blanked so the previous track's
        // values are not shown.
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
        Audio97362.resetTrackInfoScrollY(audio);
        // Set before showDialog(2). It is cleared by the dialog's cancel and click listeners.
        audio.showingTrackInfo = true;
        Audio97362.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}//end class
