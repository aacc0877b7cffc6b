/*
 * Load callback for one track: loaded metadata is passed with the track to
 * Audio97367.applyMetadata. An error with code -3 or -1 stores its text in lastBadHtml, and any
 * other code is ignored.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackErrorListener implements TrackLoadListener2 {
	PlaybackErrorListener(Audio97367 audio97367, AudioItem audioItem) {
		this.activity = audio97367;
		this.track = audioItem;
	}

	final Audio97367 activity;
	final AudioItem track;

	@Override
	public final void onTrackLoaded(TrackMetadata3 trackMetadata3) {
		Audio97367.applyMetadata(this.activity, this.track, trackMetadata3);
	}

	@Override
	public final void onError(String str, int i) {
		StringBuilder sb = new StringBuilder("onError: ");
		sb.append(i);
		sb.append(" for: ");
		sb.append(str);
		switch (i) {
		case -3:
		case -1:
			this.activity.lastBadHtml = str;
			return;
		default:
			return;
		}
	}
}
