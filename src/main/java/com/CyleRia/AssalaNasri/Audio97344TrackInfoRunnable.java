/*
 * Opens track info dialog 2 without metadata: after removing dialog 3 and dropping the pending
 * task and item, only title and description come from the track and artist, album, year and
 * shoutcast are blanked.
 */
package com.CyleRia.AssalaNasri;

final class Audio97344TrackInfoRunnable implements Runnable {
	
	final Audio97344 owner;
	final AudioItem track;
	
	Audio97344TrackInfoRunnable(Audio97344 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void run() {
		
			owner.removeDialog(3);
			owner.trackInfoItem = null;
			owner.trackInfoTask = null;

			owner.trackTitle = track.getTitle();
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
			owner.trackShoutcast = "";
			owner.trackDescription = track.getDescription();
			
			// Show the track info dialog without metadata
			owner.trackInfoScrollY = 0;
			owner.showingTrackInfo = true;
			owner.showDialog(2);
	}
}
