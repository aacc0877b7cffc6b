package com.CyleRia.AssalaNasri;

/**
 * Handles the callback from the async metadata query performed prior to launching
 * the track-properties dialog by the {@link Audio97232}.
 *
 */
final class MetadataCallback implements TrackInfoCallback8 {

	private final Audio97232 audio;
	private final AudioItem item;


	/**
	 * Creates a new instance.
	 *
	 * @param a audio callback target
	 * @param audioItem audio item the metadata is for
	 */
	MetadataCallback(Audio97232 a, AudioItem audioItem) {
		audio = a;
		item = audioItem;
	}


	/**
	 * Updates the metadata fields, then shows the properties dialog.
	 *
	 * @param trackMetadata metadata to present
	 * @see TrackInfoCallback8#onMetadataLoaded(TrackMetadata)
	 */
	@Override
	public final void onMetadataLoaded(TrackMetadata trackMetadata) {
		// remove track info wait dialog
		audio.removeDialog(3);

		// Progress is hidden before the fields are filled, so the dialog never opens while the
		// spinner is still showing.
		Audio97232.clearTrackInfoItem(audio);

		audio.trackInfoTitle = item.getTitle();
		// Null metadata falls back to empty strings so the dialog never shows null.
		if (trackMetadata != null) {
			audio.trackInfoAlbum = trackMetadata.getAlbum();
			audio.trackInfoYear = trackMetadata.getYear();
			audio.trackInfoArtist = trackMetadata.getArtist();
		} else {
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			audio.trackInfoArtist = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio97232.resetTrackInfoScrollY(audio);
		// mark the track info as ready
		audio.showingTrackInfo = true;
		// The task is released only after its results have been copied into the activity.
		Audio97232.clearInfoTask(audio);
		// display the properties dialog
		audio.showDialog(2);
	}
}
