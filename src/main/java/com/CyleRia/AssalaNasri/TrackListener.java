/*
 * Relays one item's track load results to Audio97338: success goes to postTrackInfo along with the
 * item.
 */
package com.CyleRia.AssalaNasri;

final class TrackListener implements TrackLoadListener2 {
	private final Audio97338 owner;
	private final AudioItem item;

	TrackListener(Audio97338 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata3 result) {
		this.owner.postTrackInfo(this.item, result);
	}

	@Override
	public final void onError(String source, int errorCode) {
		String message = "onError: " + errorCode + " for: " + source;
		// Codes -3 and -1 keep the source in lastPageHtml; other codes are ignored.
		switch (errorCode) {
		case -3:
		case -1:
			this.owner.lastPageHtml = source;
			break;
		default:
			break;
		}
	}
}
