/*
 * Carries an item and its metadata to the UI thread, where the progress dialog is swapped for the
 * info dialog.
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows the track info dialog of Audio97325 for an item and its stream metadata.
 */
final class Audio97325ShowTrackInfoTask implements Runnable
{
    private final Audio97325 activity;
    private final AudioItem item;
    private final TrackMetadata3 metadata;

    Audio97325ShowTrackInfoTask(Audio97325 activity, AudioItem item, TrackMetadata3 metadata)
    {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        // The order matters: the progress dialog goes first, the fields dialog 2 shows are filled,
        // its scroll is reset to the top, and the showing flag is set before showDialog(2)
        // prepares it.
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
