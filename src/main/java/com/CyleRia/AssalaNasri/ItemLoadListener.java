/*
 * Listener bound to one AudioItem: a successful load passes the item and its TrackMetadata3 to
 * postTrackInfo.
 */
package com.CyleRia.AssalaNasri;

/**
 * Callback receiving resolved stream info for a single audio item.
 */
final class ItemLoadListener
							implements TrackLoadListener2 {
	final Audio97357 audio;
	final AudioItem item;

	ItemLoadListener(Audio97357 audio,
						AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onTrackLoaded(TrackMetadata3 trackInfo) {
		audio.postTrackInfo(
			item, trackInfo);
	}

	@Override
	public void onError(String text, int code) {
		String msg = "onError: " + code + " for: " + text;
		// Only codes -3 and -1 keep the error text in lastHtml; any other code is dropped.
		switch (code) {
		case -3:
			audio.lastHtml = text;
			break;
		case -1:
			audio.lastHtml = text;
			break;
		default:
			break;
		}
	}
}
