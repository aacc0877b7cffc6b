/*
 * Receives loaded metadata for one track, closes dialog 3 and copies the track's title and
 * description plus the metadata's artist, album and year into the owner. It then resets the scroll
 * to the top, marks the dialog shown and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class Audio97344TrackInfoListener implements TrackInfoCallback8 {
	
	final Audio97344 owner;
	final AudioItem track;
	
	Audio97344TrackInfoListener(Audio97344 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		
		owner.removeDialog(3);
		owner.trackInfoItem = null;

		owner.trackTitle = track.getTitle();
		// Null metadata still opens the dialog, with artist, album and year left blank.
		if (metadata != null) {
			owner.trackArtist = metadata.getArtist();
			owner.trackAlbum = metadata.getAlbum();
			owner.trackYear = metadata.getYear();
		}
		else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		// The shoutcast field is blanked for every track, so a value left from an earlier dialog
		// never shows.
		owner.trackShoutcast = "";
		owner.trackDescription = track.getDescription();
		
		// Show the track info dialog
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// The task reference is dropped here, so a later cancel finds nothing to stop.
		owner.trackInfoTask = null;
		owner.showDialog(2);
	}
}
