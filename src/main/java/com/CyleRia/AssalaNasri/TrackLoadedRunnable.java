package com.CyleRia.AssalaNasri;

/** Shows the track info dialog for a loaded track. */
final class TrackLoadedRunnable implements Runnable
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /** Reference to AudioItem opened. */
    final AudioItem item;

    /** Set of gathered track info. */
    final TrackMetadata3 info;

    /**
     * Creates a new TrackLoadedRunnable.
     *
     * @param audio The Audio activity.
     * @param item Reference to AudioItem opened.
     * @param info Set of gathered track info.
     */
    TrackLoadedRunnable(final Audio97362 audio, final AudioItem item,
        final TrackMetadata3 info)
    {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    /** Shows the track info dialog for a loaded track. */
    @Override
    public final void run()
    {
        // The loading dialog is removed before the info dialog is shown, so the two never overlap.
        audio.removeDialog(3);
        Audio97362.setTrackInfo(audio, item, info);
        Audio97362.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // Called last, after the dialog has been requested, and with the URL rather than the item.
        Audio97362.checkNewMetadata(audio, item.getUrl());
    }//end run
}//end class
