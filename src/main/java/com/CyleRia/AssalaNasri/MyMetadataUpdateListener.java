/*
 * Audio97356's counterpart of FileMetadataCallback: it fills the screen's track-info fields from
 * the tags and swaps dialog 3 for dialog 2.
 */
package com.CyleRia.AssalaNasri;

/**
 * Receives the tags of a bundled or downloaded track for Audio97356's track info dialog and
 * opens it.
 */
final class MyMetadataUpdateListener implements TrackInfoCallback8 {
	final Audio97356 activity;
	final AudioItem item;

	MyMetadataUpdateListener(Audio97356 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata metadata) {
		activity.removeDialog(3);
		// The pending item and task references are cleared, so the screen no longer treats a load
		// as running.
		activity.trackInfoItem = null;
		activity.metadataLoadTask = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with album, artist and year blank.
		if (metadata != null) {
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoAlbum = "";
			activity.trackInfoArtist = "";
			activity.trackInfoYear = "";
		}
		// A file track has no stream status, so the stream field is blanked and the scroll
		// position reset.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Called only after every field above is set.
		activity.showDialog(2);
	}
}
