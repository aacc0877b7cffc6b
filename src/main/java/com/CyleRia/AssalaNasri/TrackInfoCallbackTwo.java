/*
 * Made once per status request, so the item shown is always the one the request was for. onError
 * only stores the source and shows nothing, because onTrackLoaded follows with the empty status
 * and opens the dialog.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97353's listener for a live stream's status page: a loaded status goes to the track info
 * dialog, and a page that could not be read is remembered so it is not fetched again.
 */
final class TrackInfoCallbackTwo implements TrackLoadListener2 {
	final Audio97353 owner;
	final AudioItem item;

	TrackInfoCallbackTwo(final Audio97353 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	@Override public final void onTrackLoaded(final TrackMetadata3 metadata) {
		owner.showTrackInfo(item,metadata);
	}

	/**
	 * Error codes -3 and -1 store the failing address; every other code is ignored.
	 */
	@Override public final void onError(final String source,final int code) {
		switch(code) {
			case -3:
			case -1:
				owner.lastBadHtml=source;
			break;
			default:
			break;
		}
	}
}
