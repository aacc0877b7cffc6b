/*
 * Bound to one AudioItem fixed at construction. onTrackLoaded passes that item with the loaded
 * details to owner.showTrackInfo. onError writes only owner.errorPath and leaves any open dialog
 * as it is.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97355's listener for a live stream's status page: a loaded status goes to the track info
 * dialog, and a page that could not be read is remembered so it is not fetched again.
 */
final class Audio97355PlaybackListener implements TrackLoadListener2 {
	final Audio97355 owner;
	final AudioItem item;

	Audio97355PlaybackListener(final Audio97355 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	@Override public final void onTrackLoaded(final TrackMetadata3 trackDetails) {
		owner.showTrackInfo(item,trackDetails);
	}

	/**
	 * Error codes -3 and -1 store the failing path; every other code is ignored.
	 */
	@Override public final void onError(final String filePath,final int code) {
		switch(code) {
			case -3:
			case -1:
				// Only the latest failing path is kept, and a later failure overwrites it.
				owner.errorPath=filePath;
			break;
			default:
			break;
		}
	}
}
