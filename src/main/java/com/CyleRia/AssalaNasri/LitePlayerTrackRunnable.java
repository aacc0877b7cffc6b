/*
 * Shows the track-info dialog for Audio97347. It removes dialog 3, fills the info from track and
 * result, updates the views, marks the info as shown, opens dialog 2 and sets the title to the
 * track's URL.
 */
package com.CyleRia.AssalaNasri;

final class LitePlayerTrackRunnable implements Runnable {
    final Audio97347 audioActivity;
    final AudioItem track;
    final TrackMetadata3 result;

    LitePlayerTrackRunnable(Audio97347 audio, AudioItem item, TrackMetadata3 result) {
	audioActivity= audio;
	track= item;
	this.result= result;
    }

    public void run() {
	audioActivity.removeDialog(3);
	audioActivity.showTrackInfo(track, result);
	// Runs after showTrackInfo, so the views read the values just stored.
	Audio97347.updateTrackViews(audioActivity);
	audioActivity.infoShown= true;
	audioActivity.showDialog(2);
	audioActivity.setTrackTitle(track.getUrl());
    }
}
