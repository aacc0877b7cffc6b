/*
 * Clears artist, album, year and trackInfoShoutcast so their sections stay empty, zeroes the
 * scroll offset and raises showingTrackInfo. It then replaces the wait dialog (3) with the info
 * dialog (2).
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows the track info dialog without tags when a bundled track's file could not be opened:
 * only its title and description.
 */
final class Audio97356_TrackInfoFailedRunnable implements Runnable {
	final Audio97356 activity;
	final AudioItem item;

	Audio97356_TrackInfoFailedRunnable(Audio97356 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoAlbum = "";
		activity.trackInfoArtist = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
