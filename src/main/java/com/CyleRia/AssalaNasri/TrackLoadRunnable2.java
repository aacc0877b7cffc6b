/*
 * Fills the activity's track info fields from the item alone and opens dialog 2, after removing
 * dialog 3 and resetting the info task and state.
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows the track info dialog with only the item's own
 * title and detail.
 */
final class TrackLoadRunnable2
					implements Runnable {
	final Audio97357 audio;
	final AudioItem item;

	TrackLoadRunnable2(Audio97357 audio,
					AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void run() {
		audio.removeDialog(3);
		Audio97357.resetInfoTask(audio);
		Audio97357.resetInfoState(audio);
		audio.trackInfoTitle = item.getTitle();
		// Artist, album, year and shoutcast are set to empty strings, so values left over from an
		// earlier track are not shown.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio97357.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
