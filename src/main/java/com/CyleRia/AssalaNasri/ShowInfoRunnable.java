/*
 * Shows the track-info dialog without fetched metadata. It removes dialog 3, clears the pending
 * item and loader task, and takes the title and description from the item. Artist, album, year and
 * shoutcast are left empty, the scroll position is reset, and dialog 2 is shown.
 */
package com.CyleRia.AssalaNasri;

final class ShowInfoRunnable implements Runnable {
	
	ShowInfoRunnable(Audio97363 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final Audio97363 activity;
	final AudioItem item;
	
	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Audio97363.clearPendingItem(activity);
		Audio97363.clearTrackInfoTask(activity);
		
		activity.trackInfoTitle = item.getTitle();
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio97363.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
