/*
 * Opens track info dialog 2 without metadata: after removing dialog 3 and clearing infoTask and
 * trackInfoItem, only title and description come from the track and the other fields are blanked.
 */
package com.CyleRia.AssalaNasri;

final class Audio97345TrackInfoRunnable implements Runnable {
	
	final Audio97345 owner;
	final AudioItem track;
	
	Audio97345TrackInfoRunnable(Audio97345 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void run() {
		
			owner.removeDialog(3);
			owner.trackInfoItem = null;
			owner.infoTask = null;

			owner.trackInfoTitle = track.getTitle();
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
			owner.trackInfoShoutcast = "";
			owner.trackInfoDescription = track.getDescription();
			
			// Show the track info dialog without metadata
			owner.trackInfoScrollY = 0;
			owner.trackInfoShowing = true;
			owner.showDialog(2);
	}
}
