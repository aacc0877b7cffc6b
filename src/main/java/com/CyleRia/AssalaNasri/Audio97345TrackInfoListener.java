/*
 * Handles loaded metadata for one track: closes dialog 3, fills the owner's trackInfo fields from
 * the track and the metadata, resets the scroll, marks the dialog shown, then opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class Audio97345TrackInfoListener implements TrackInfoCallback8 {
	
	final Audio97345 owner;
	final AudioItem track;
	
	Audio97345TrackInfoListener(Audio97345 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		
		owner.removeDialog(3);
		owner.trackInfoItem = null;

		owner.trackInfoTitle = track.getTitle();
		// Null metadata still opens the dialog, with artist, album and year left blank.
		if (metadata != null) {
			owner.trackInfoArtist = metadata.getArtist();
			owner.trackInfoAlbum = metadata.getAlbum();
			owner.trackInfoYear = metadata.getYear();
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = track.getDescription();
		
		// Show the track info dialog
		owner.trackInfoScrollY = 0;
		owner.trackInfoShowing = true;
		// Dropping the task reference here means a later cancel of dialog 3 finds nothing to stop.
		owner.infoTask = null;
		owner.showDialog(2);
	}
}
