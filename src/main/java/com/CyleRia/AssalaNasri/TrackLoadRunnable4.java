/*
 * Swaps dialog 3 for the track info dialog 2 once setTrackInfo has filled the fields from the
 * track and its TrackMetadata3, with the scroll reset to 0. It then sets the activity's title from
 * the track URL.
 */
package com.CyleRia.AssalaNasri;

final class TrackLoadRunnable4 implements Runnable {
	TrackLoadRunnable4(Audio97367 audio97367, AudioItem audioItem, TrackMetadata3 trackMetadata3) {
		this.activity = audio97367;
		this.track = audioItem;
		this.callback = trackMetadata3;
	}

	final Audio97367 activity;
	final TrackMetadata3 callback;
	final AudioItem track;

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audio97367.setTrackInfo(this.activity, this.track, this.callback);
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		this.activity.setTrackTitle(this.track.getUrl());
	}
}
