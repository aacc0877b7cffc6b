/*
 * Receives fetched TrackMetadata for one AudioItem of a PlayerActivityAlt. It fills title and
 * description from the item and artist, album and year from the metadata, then updates views and
 * shows dialog 2.
 */
package com.CyleRia.AssalaNasri;

// Shows the track info dialog once the details are fetched
@SuppressWarnings("all")
final class TrackInfoCallbackAlt implements TrackInfoCallback8
{
	final PlayerActivityAlt activity;
	final AudioItem item;
	
	TrackInfoCallbackAlt(PlayerActivityAlt playerActivity, AudioItem audioItem)
	{
		activity = playerActivity;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata)
	{
		activity.removeDialog(3);
		PlayerActivityAlt.clearTrackInfo(activity);
		
		activity.trackTitle = item.getTitle();
		
		// With null metadata, those three fields become empty strings and the dialog is still
		// shown.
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
		
		activity.trackItems = "";
		activity.trackOwner = item.getDescription();
		
		PlayerActivityAlt.updateTrackViews(activity);
		
		activity.dialogShown = true;
		PlayerActivityAlt.resetTrackState(activity);
		activity.showDialog(2);
	}
}
