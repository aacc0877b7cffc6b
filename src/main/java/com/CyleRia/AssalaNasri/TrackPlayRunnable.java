package com.CyleRia.AssalaNasri;

/**
 * Shows the loaded track info dialog and starts the info task
 * for the item.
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
		// The loading dialog is removed before info dialog 2 is shown. The info task starts last,
		// with the dialog already open.
		audio.removeDialog(3);
		Audio97357.postTrackInfo(audio, item, trackInfo);
		Audio97357.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio97357.startInfoTask(audio, item.getUrl());
	}
}
