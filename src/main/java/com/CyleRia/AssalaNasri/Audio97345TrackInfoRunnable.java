package com.CyleRia.AssalaNasri;

/**
 * Fallback path that opens the info dialog with only the title and details when no metadata is
 * available.
 */
final class Audio97345TrackInfoRunnable implements Runnable {
	
	final Audio97345 owner;
	final AudioItem track;
	
	Audio97345TrackInfoRunnable(Audio97345 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void run() {
		
			// Progress is closed and the request cleared first, so a later request can start.
			owner.removeDialog(3);
			owner.endProgress();
			owner.clearInfoRequest();

			owner.infoTitle = track.getTitle();
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
			owner.infoComment = "";
			owner.infoDetails = track.getDetails();
			
			// Show the track info dialog without metadata
			owner.prepareTrackInfo();
			owner.trackInfoShowing = true;
			owner.showDialog(2);
	}
}
