/*
 * Runs the steps that follow a resolved track on a PlayerActivityAlt. It removes dialog 3, applies
 * and displays the metadata, sets dialogShown, shows dialog 2 and then starts loading the item's
 * URL.
 */
package com.CyleRia.AssalaNasri;

// Play track runnable
@SuppressWarnings("all")
final class PlayTrackRunnable2 implements Runnable
{
    final PlayerActivityAlt activity;
    final AudioItem item;
    final TrackMetadata3 track;
    
    PlayTrackRunnable2(PlayerActivityAlt playerActivity, AudioItem audioItem, TrackMetadata3 metadataRef)
    {
        activity = playerActivity;
        item = audioItem;
        track = metadataRef;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        PlayerActivityAlt.applyTrackMetadata(activity, item, track);
        PlayerActivityAlt.updateTrackViews(activity);
        activity.dialogShown = true;
        activity.showDialog(2);
        // The load starts last, once the track views and dialog 2 already reflect the new item.
        PlayerActivityAlt.startLoad(activity, item.getUrl());
    }
}
