/*
 * Forwards a loaded track and its resource to postTrackReady; on error code -3 or -1 it stores the
 * failing resource in lastBadHtml, and any other code changes nothing.
 */
package com.CyleRia.AssalaNasri;

final class Audio97345TrackListener implements TrackLoadListener2 {
	
	final Audio97345 owner;
	final AudioItem track;
	
	Audio97345TrackListener(Audio97345 owner, AudioItem track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata3 resource) {
		owner.postTrackReady(track, resource);
	}

	@Override
	public final void onError(String what, int why) {

		final String error = "onError: " + why + " for: " + what;

		// Remember the resource that failed for these error codes
		switch (why) {
		case -3:
		case -1:
			owner.lastBadHtml = what;
			break;
		}
	}
}
