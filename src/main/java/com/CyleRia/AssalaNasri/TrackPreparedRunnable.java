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

		audio.hideProgress();
		// The info task is released first, because this path shows the track without using any
		// metadata.
		audio.releaseInfoTask();

		// populate the dialog values
		audio.infoName = item.getName();

		// Empty strings stand in for the metadata fields, which this path never loads.
		audio.infoAlbum = "";
		audio.infoYear = "";
		audio.infoDuration = "";
		audio.infoExtra = "";

		audio.infoSource = item.getSource();
		audio.loadTrack();
		// mark the track info as ready
		audio.trackInfoReady = true;
		// bring up the properties dialog
		audio.showDialog(2);
	}
}
