/*
 * Receives fetched TrackMetadata for one AudioItem of a PlayerActivity. It removes dialog 3, fills
 * the track fields from the item and the metadata, updates the views, resets the track state and
 * then shows dialog 2.
 */
package com.CyleRia.AssalaNasri;

// Shows the track info dialog once the details are fetched
@SuppressWarnings("all")
final class TrackInfoCallback implements TrackInfoCallback8
{
    final PlayerActivity activity;
    final AudioItem item;
    
    TrackInfoCallback(PlayerActivity playerActivity, AudioItem audioItem)
    {
        activity = playerActivity;
        item = audioItem;
    }
    
    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        activity.removeDialog(3);
        PlayerActivity.clearTrackInfo(activity);
        
        activity.trackTitle = item.getTitle();
        
        // Null metadata still leads to the dialog, with artist, album and year set to empty
        // strings.
        if (metadata != null)
        {
            activity.trackArtist = metadata.getArtist();
            activity.trackAlbum = metadata.getAlbum();
            activity.trackYear = metadata.getYear();
        }
        else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        
        // Items is left blank on this path even when metadata is present.
        activity.trackItems = "";
        activity.trackOwner = item.getDescription();
        
        PlayerActivity.updateTrackViews(activity);
        
        activity.dialogShown = true;
        // Here resetTrackState runs after updateTrackViews, not before the fields are filled.
        PlayerActivity.resetTrackState(activity);
        activity.showDialog(2);
    }
}
