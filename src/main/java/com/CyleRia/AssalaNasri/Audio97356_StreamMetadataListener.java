/*
 * Bound to one AudioItem fixed at construction. A success goes to activity.showTrackMetadata. On
 * error only codes -3 and -1 store the source in lastLoadedUrl; other codes change nothing.
 */
package com.CyleRia.AssalaNasri;

/**
 * Receives a live stream's status for the track info dialog; a stream whose status page could
 * not be read is remembered, so asking again shows it without a new request.
 */
final class Audio97356_StreamMetadataListener implements TrackLoadListener2 {
	final Audio97356 activity;
	final AudioItem item;

	Audio97356_StreamMetadataListener(Audio97356 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(TrackMetadata3 metadata) {
		activity.showTrackMetadata(item, metadata);
	}

	@Override
	public void onError(String source, int code) {
		if (code == -3 || code == -1) {
			activity.lastLoadedUrl = source;
		}
	}
}
