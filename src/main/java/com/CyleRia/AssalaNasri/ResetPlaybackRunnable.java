/*
 * Fills a PlayerActivity's track fields from the AudioItem alone. It removes dialog 3 and clears
 * the old info, takes the title and description from the item and blanks artist, album, year and
 * items. It then updates the views and shows dialog 2.
 */
package com.CyleRia.AssalaNasri;

// Shows the track info dialog without fetched details
@SuppressWarnings("all")
final class ResetPlaybackRunnable implements Runnable
{
    final PlayerActivity activity;
    final AudioItem item;
    
    ResetPlaybackRunnable(PlayerActivity playerActivity, AudioItem audioItem)
    {
        activity = playerActivity;
        item = audioItem;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        PlayerActivity.clearTrackInfo(activity);
        PlayerActivity.resetTrackState(activity);
        // Assigned after both resets, so these values are the ones in place when updateTrackViews
        // runs.
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackItems = "";
        activity.trackOwner = item.getDescription();
        
        PlayerActivity.updateTrackViews(activity);
        
        // Set just before dialog 2 is shown; the dismiss-flag listeners are what set it back to
        // false.
        activity.dialogShown = true;
        activity.showDialog(2);
    }
}
