/*
 * Replaces dialog 3 with dialog 2 for Audio97346 once track info is available. It stores the info
 * from track and result, prepares the view, marks the info as showing, then opens the dialog and
 * titles it with the track's URL.
 */
package com.CyleRia.AssalaNasri;

final class PlayerTrackRunnable implements Runnable {
    final Audio97346 audioActivity;
    final AudioItem track;
    final TrackMetadata3 result;

    PlayerTrackRunnable(Audio97346 audio, AudioItem item, TrackMetadata3 result) {
	audioActivity= audio;
	track= item;
	this.result= result;
    }

    public void run() {
	audioActivity.removeDialog(3);
	audioActivity.showTrackInfo(track, result);
	audioActivity.prepareTrackInfoView();
	// Set before showDialog, so the flag is already true when the dialog opens.
	audioActivity.showingTrackInfo= true;
	audioActivity.showDialog(2);
	audioActivity.setTrackTitle(track.getUrl());
    }
}
