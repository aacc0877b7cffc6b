package com.CyleRia.AssalaNasri;

final class AudioErrorCallback implements TrackLoadListener2 {

	private final Audio97232 audio;
	private final AudioItem item;


	/**
	 * Creates a new instance.
	 *
	 * @param audio reference to activity
	 * @param item info about current track
	 */
	AudioErrorCallback(final Audio97232 audio,
			final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}


	/**
	 * @param metaDataSource loaded track information
	 * @see TrackLoadListener2#onTrackLoaded(TrackMetadata3)
	 */
	@Override
	public final void onTrackLoaded(final TrackMetadata3 metaDataSource) {

		Audio97232.postTrackInfoOf(audio, item, metaDataSource);
	}

	/**
	 * @see TrackLoadListener2#onError(String, int)
	 */
	@Override
	public final void onError(final String source, final int i) {
		final String debugMessage = "onError: " + i + " for: " + source;

		switch (i) {
		// Only codes -3 and -1 record the failing source; every other code is ignored.
		case -3:
		case -1:
			// remember the failing source in case we want to play this item
			// again in this session
			audio.lastHtml = source;
			break;
		default:
			break;
		}
	}

}
