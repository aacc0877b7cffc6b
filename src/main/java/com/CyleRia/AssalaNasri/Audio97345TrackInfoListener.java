package com.CyleRia.AssalaNasri;

/**
 * Fills the owner's info fields from loaded metadata and opens dialog 2 once loading has finished.
 */
final class Audio97345TrackInfoListener implements TrackInfoCallback8 {
	
	final Audio97345 owner;
	final AudioItem track;
	
	Audio97345TrackInfoListener(Audio97345 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		
		// Dialog 3 and the progress indicator are closed before the info dialog opens, so the two
		// never show together.
		owner.removeDialog(3);
		owner.endProgress();

		owner.infoTitle = track.getTitle();
		// Null metadata still opens the dialog, with artist, album and genre left blank.
		if (metadata != null) {
			owner.infoArtist = metadata.getArtist();
			owner.infoAlbum = metadata.getAlbum();
			owner.infoGenre = metadata.getGenre();
		}
		else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDetails = track.getDetails();
		
		// Show the track info dialog
		owner.prepareTrackInfo();
		// The flag is set before showDialog; the reset listeners clear it again when the dialog
		// closes.
		owner.trackInfoShowing = true;
		owner.clearInfoRequest();
		owner.showDialog(2);
	}
}
