package com.CyleRia.AssalaNasri;

/** Shows the track info dialog with basic track info only. */
final class PlaybackStartTaskV2 implements Runnable
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /** Track to be shown. */
    final AudioItem item;

    /**
     * Creates the runnable.
     *
     * @param audio The Audio activity.
     * @param item Track to be shown.
     */
    PlaybackStartTaskV2(final Audio97362 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Same display steps as the metadata callback, but with only the title and path, for when
        // no lookup is made.
        audio.removeDialog(3);
        Audio97362.clearPendingItem(audio);
        Audio97362.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // Blanked so values from a previously shown track do not remain.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio97362.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}//end class
