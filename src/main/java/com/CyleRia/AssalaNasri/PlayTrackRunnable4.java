/*
 * Runs on the main thread once a stream's status is fetched: it swaps dialog 3 for dialog 2
 * showing that status, then starts the load for the item's URL.
 */
package com.CyleRia.AssalaNasri;

// Shows a live stream's fetched status in the track info dialog (screen 97330, as PlayTrackRunnable2 is 97337's)
@SuppressWarnings("all")
final class PlayTrackRunnable4 implements Runnable
{
    final PlayerActivity activity;
    final AudioItem item;
    final TrackMetadata3 track;
    
    PlayTrackRunnable4(PlayerActivity playerActivity, AudioItem audioItem, TrackMetadata3 metadataRef)
    {
        activity = playerActivity;
        item = audioItem;
        track = metadataRef;
    }
    
    @Override
    public final void run()
    {
        // Metadata and views are updated before dialog 2 is shown. The load for the item's key
        // starts last.
        activity.removeDialog(3);
        // Static helpers on PlayerActivity take the activity as their first argument; the item and
        // the fetched status are copied into it here.
        PlayerActivity.applyTrackMetadata(activity, item, track);
        PlayerActivity.updateTrackViews(activity);
        // Set before showDialog(2) is called.
        activity.dialogShown = true;
        activity.showDialog(2);
        PlayerActivity.startLoad(activity, item.getUrl());
    }
}
