/*
 * Passes a loaded track's details to the owner for display. On error, it records the failing path
 * in errorPath only for codes -1 and -3 and ignores other codes.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackListener implements TrackLoadListener2 {
	final Audio97354 owner;
	final AudioItem item;

	PlaybackListener(final Audio97354 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	@Override public final void onTrackLoaded(final TrackMetadata3 trackDetails) {
		owner.showTrackInfo(item,trackDetails);
	}

	@Override public final void onError(final String filePath,final int code) {
		final String message="onError: "+code+" for: "+filePath;
		switch(code) {
			case -3:
			case -1:
				owner.errorPath=filePath;
			break;
			default:
			break;
		}
	}
}
