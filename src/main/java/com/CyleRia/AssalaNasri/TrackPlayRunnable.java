package com.CyleRia.AssalaNasri;

/**
 * Shows the loaded track info dialog for the item and puts
 * the item's address on the status line.
 */
final class TrackPlayRunnable
					implements Runnable {
	final Audio97357 audio;
	final AudioItem item;
	final TrackMetadata3 trackInfo;

	TrackPlayRunnable(Audio97357 audio,
					AudioItem item,
					TrackMetadata3 trackInfo) {
		this.audio = audio;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	@Override
	public void run() {
		// The loading dialog is removed before info dialog 2 is shown. The status line takes the
		// track's address last, with the dialog already open.
		audio.removeDialog(3);
		audio.setTrackInfo(item, trackInfo);
		Audio97357.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.setTrackTitle(item.getUrl());
	}
}
