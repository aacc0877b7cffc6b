package com.CyleRia.AssalaNasri;

/**
 * Shows the loaded track info dialog for the item.
 */
final class TrackPlayRunnable2
					implements Runnable {
	final Audio97358 audio;
	final AudioItem item;
	final TrackMetadata3 trackInfo;

	TrackPlayRunnable2(Audio97358 audio,
					AudioItem item,
					TrackMetadata3 trackInfo) {
		this.audio = audio;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	@Override
	public void run() {
		// The loading dialog is removed before info dialog 2 is shown.
		audio.removeDialog(3);
		audio.setTrackInfo(item, trackInfo);
		audio.scrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
