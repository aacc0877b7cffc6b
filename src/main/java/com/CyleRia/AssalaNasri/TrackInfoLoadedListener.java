/*
 * Receives loaded metadata for one track and opens the track info dialog. Dialog 3 is removed and
 * pendingItem cleared; the title and description come from the track, and the artist, album and
 * year from the metadata.
 */
package com.CyleRia.AssalaNasri;

final class TrackInfoLoadedListener implements TrackInfoCallback8 {
	TrackInfoLoadedListener(Audio97367 audio97367, AudioItem audioItem) {
		this.activity = audio97367;
		this.track = audioItem;
	}

	final Audio97367 activity;
	final AudioItem track;

	@Override
	public final void onMetadataLoaded(TrackMetadata trackMetadata2) {
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;
		this.activity.trackInfoTitle = this.track.getTitle();
		// Null metadata blanks the artist, album and year instead of failing, so the dialog still
		// opens with the title.
		if (trackMetadata2 != null) {
			this.activity.trackInfoArtist = trackMetadata2.getArtist();
			this.activity.trackInfoAlbum = trackMetadata2.getAlbum();
			this.activity.trackInfoYear = trackMetadata2.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.track.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		// infoTask is cleared only after every field is set, just before dialog 2 is shown.
		this.activity.infoTask = null;
		this.activity.showDialog(2);
	}
}
