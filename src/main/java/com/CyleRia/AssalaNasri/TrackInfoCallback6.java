package com.CyleRia.AssalaNasri;

/**
 * Callback receiving loaded track info.
 * Populates track info UI and shows the info dialog.
 * Resets active task and info state upon completion.
 */
final class TrackInfoCallback6
						implements TrackInfoCallback8 {
	final Audio97357 audio;
	final AudioItem item;

	TrackInfoCallback6(Audio97357 audio,
						AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata info) {
		// The loading dialog goes first. The task is reset before the fields are filled, so a late
		// result cannot find a task still marked active.
		audio.removeDialog(3);
		Audio97357.resetInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null info gives empty artist, album and year, so the views show blanks and not stale
		// values from an earlier track.
		if (info != null) {
			audio.trackInfoArtist =
				info.getArtist();
			audio.trackInfoAlbum =
				info.getAlbum();
			audio.trackInfoYear =
				info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// This path never fills the shoutcast field; it is cleared so old text is not shown.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio97357.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		Audio97357.resetInfoState(audio);
		audio.showDialog(2);
	}
}
