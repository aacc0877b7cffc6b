/*
 * Handles the result of a track-info lookup. It removes dialog 3, fills the activity's track-info
 * fields from the item and the returned metadata, then shows dialog 2. A null result leaves
 * artist, album and year as empty strings, and the shoutcast field is always emptied.
 */
package com.CyleRia.AssalaNasri;

final class InfoLoadListener implements TrackInfoCallback8 {
	
	InfoLoadListener(Audio97363 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final Audio97363 activity;
	final AudioItem item;
	
	@Override
	public final void onMetadataLoaded(TrackMetadata info) {
		
		activity.removeDialog(3);
		
		Audio97363.clearPendingItem(activity);
		
		activity.trackInfoTitle = item.getTitle();
		
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio97363.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		// Cleared after the scroll reset, unlike ShowInfoRunnable, which clears before filling the
		// fields.
		Audio97363.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
