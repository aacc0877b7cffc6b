/*
 * Holds the item and the status handed over by the listener. When it runs, filling the fields is
 * left to activity.applyTrackMetadata; then the scroll offset is zeroed and showingTrackInfo is
 * raised before showDialog(2).
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows a live stream's track info on the UI thread: closes the wait dialog, fills the fields
 * from the stream's status and opens the track info dialog.
 */
final class Audio97356_ShowMetadataRunnable implements Runnable {
	final Audio97356 activity;
	final AudioItem item;
	final TrackMetadata3 metadata;

	Audio97356_ShowMetadataRunnable(Audio97356 activity, AudioItem item, TrackMetadata3 metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.applyTrackMetadata(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
