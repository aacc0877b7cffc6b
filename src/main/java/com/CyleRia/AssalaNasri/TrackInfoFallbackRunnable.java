/*
 * Opens the track info dialog with only what the track itself holds. It removes dialog 3 and
 * clears pendingItem and infoTask, takes the title and description from the track, blanks the
 * artist, album, year and shoutcast fields, resets the scroll to 0, marks the info as shown and
 * shows dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class TrackInfoFallbackRunnable implements Runnable {
	TrackInfoFallbackRunnable(Audio97367 audio97367, AudioItem audioItem) {
		this.activity = audio97367;
		this.track = audioItem;
	}

	final Audio97367 activity;
	final AudioItem track;

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;
		this.activity.infoTask = null;
		this.activity.trackInfoTitle = this.track.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.track.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
