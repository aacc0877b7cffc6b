package com.CyleRia.AssalaNasri;

/**
 * Handler for showing track information without metadata.
 *
 */
final class TrackPreparedRunnable implements Runnable {

	/** handle to the owner activity */
	private final Audio97232 audio;

	/** audio item */
	private final AudioItem item;

	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 * @param item audio item
	 */
	TrackPreparedRunnable(final Audio97232 audio,
			final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	// ------------------------------------------------------------------------
	// Runnable implementation
	// ------------------------------------------------------------------------
	@Override
	public final void run() {
		// get rid of the wait dialog
		audio.removeDialog(3);

		Audio97232.clearTrackInfoItem(audio);
		// The info task is released first, because this path shows the track without using any
		// metadata.
		Audio97232.clearInfoTask(audio);

		// populate the dialog values
		audio.trackInfoTitle = item.getTitle();

		// Empty strings stand in for the metadata fields, which this path never loads.
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoArtist = "";
		audio.trackInfoShoutcast = "";

		audio.trackInfoDescription = item.getDescription();
		Audio97232.resetTrackInfoScrollY(audio);
		// mark the track info as ready
		audio.showingTrackInfo = true;
		// bring up the properties dialog
		audio.showDialog(2);
	}
}
