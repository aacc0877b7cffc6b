/*
 * Fills a PlayerActivityAlt's track fields from the AudioItem only, with title and description
 * taken from it. Artist, album, year and items are left blank before the views refresh and dialog
 * 2 opens.
 */
package com.CyleRia.AssalaNasri;

// Shows the track info dialog without fetched details
@SuppressWarnings("all")
final class ResetPlaybackRunnableAlt implements Runnable
{
	final PlayerActivityAlt activity;
	final AudioItem item;
	
	ResetPlaybackRunnableAlt(PlayerActivityAlt playerActivity, AudioItem audioItem)
	{
		activity = playerActivity;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		PlayerActivityAlt.clearTrackInfo(activity);
		PlayerActivityAlt.resetTrackState(activity);
		// Written after clearTrackInfo and resetTrackState, so updateTrackViews sees these values.
		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackItems = "";
		activity.trackOwner = item.getDescription();
		
		PlayerActivityAlt.updateTrackViews(activity);
		
		activity.dialogShown = true;
		activity.showDialog(2);
	}
}
