/*
 * Receives loaded metadata for one item and fills the owner's track info fields from it and from
 * the item. It then clears the pending item and task and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class LoadCompleteCallback implements TrackInfoCallback8 {
	private final Audio97338 owner;
	private final AudioItem item;

	LoadCompleteCallback(Audio97338 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata trackInfo) {
		this.owner.removeDialog(3);
		this.owner.pendingTrackInfoItem = null;
		this.owner.trackInfoTitle = this.item.getTitle();
		// Null metadata still opens the dialog, with artist, album and year left blank.
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.getArtist();
			this.owner.trackInfoAlbum = trackInfo.getAlbum();
			this.owner.trackInfoYear = trackInfo.getYear();
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.getDescription();
		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.infoTask = null;
		this.owner.showDialog(2);
	}
}
