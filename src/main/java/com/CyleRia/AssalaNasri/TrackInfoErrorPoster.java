/*
 * Follows the same steps as TrackInfoPoster: remove dialog 3, fill the fields, scroll to the top,
 * show dialog 2. Artist, album, year and stream fields are set to empty strings so nothing is left
 * over from an earlier track.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97353's step when a bundled track could not be opened for its tags: the track info dialog
 * shows only the title and description.
 */
final class TrackInfoErrorPoster implements Runnable {
	final Audio97353 owner;
	final AudioItem item;

	TrackInfoErrorPoster(final Audio97353 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTitle=item.getTitle();
		owner.trackInfoArtist="";
		owner.trackInfoAlbum="";
		owner.trackInfoYear="";
		owner.trackInfoShoutcast="";
		owner.trackInfoDescription=item.getDescription();
		owner.scrollY=0;
		owner.showingTrackInfo=true;
		owner.showDialog(2);
	}
}
