package com.CyleRia.AssalaNasri;

/**
 * Runnable that sets up a loaded track and shows its information.
 *
 */
final class TrackLoadRunnable implements Runnable {

	private final Audio97232 audio;
	private final AudioItem item;
	private final TrackMetadata3 result;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 * @param item track item
	 * @param result track information
	 */
	TrackLoadRunnable(Audio97232 audio, AudioItem item,
			TrackMetadata3 result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}


	@Override
	public final void run() {
		// get rid of the wait dialog
		audio.removeDialog(3);
		// The track is set up before loadTrack so that loading uses the new item and metadata.
		Audio97232.applyMetadata(audio, item, result);
		Audio97232.resetTrackInfoScrollY(audio);
		// mark the track info as ready
		audio.showingTrackInfo = true;
		// bring up track info dialog
		audio.showDialog(2);
		// copy the track title to the status area
		audio.setTrackTitle(item.getTitle());
	}
}
