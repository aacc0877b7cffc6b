/*
 * Audio97353's tag listener. It writes the fields the track info dialog reads, so it must fill
 * them before showDialog runs; null metadata gives empty artist, album and year.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97353's listener for a track's tags: fills the track info fields (empty when no tags were
 * read) and replaces the progress dialog with the track info dialog.
 */
final class Audio97353TrackInfoCallback implements TrackInfoCallback8 {
	final Audio97353 owner;
	final AudioItem item;

	Audio97353TrackInfoCallback(final Audio97353 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	@Override public final void onMetadataLoaded(final TrackMetadata metadata) {
		// The progress dialog is removed rather than dismissed, so its next showing is built anew.
		owner.removeDialog(3);
		owner.pendingItem=null;
		owner.trackInfoTitle=item.getTitle();
		if(metadata!=null) {
			owner.trackInfoArtist=metadata.getArtist();
			owner.trackInfoAlbum=metadata.getAlbum();
			owner.trackInfoYear=metadata.getYear();
		} else {
			owner.trackInfoArtist="";
			owner.trackInfoAlbum="";
			owner.trackInfoYear="";
		}
		// The shoutcast field is always blank on this path.
		owner.trackInfoShoutcast="";
		owner.trackInfoDescription=item.getDescription();
		// Offset 0 makes the track info dialog open at the top.
		owner.scrollY=0;
		owner.showingTrackInfo=true;
		// The task is released only after its results were copied.
		owner.playbackTask=null;
		owner.showDialog(2);
	}
}
