/*
 * Opens the track-info dialog for a track when no metadata is available: it shows only the track's
 * title and description, with blank artist, album, year and Shoutcast fields.
 */
package com.CyleRia.AssalaNasri;

final class TrackStartRunnable implements Runnable {
    final Audio97346 activity;
    final AudioItem track;

    TrackStartRunnable(Audio97346 audio, AudioItem item) {
	activity= audio;
	track= item;
    }

    public void run() {
	activity.removeDialog(3);
	activity.clearTrackInfo();
	// Runs right after the clear and before the new values are set, so it works from the cleared
	// data.
	activity.updateTrackInfoView();
	activity.trackInfoTitle= track.getTitle();
	activity.trackInfoArtist="";
	activity.trackInfoAlbum="";
	activity.trackInfoYear="";
	activity.trackInfoShoutcast="";
	activity.trackInfoDescription= track.getDescription();
	// Prepares the view from the values set above, then the flag is raised before dialog 2 opens.
	activity.prepareTrackInfoView();
	activity.showingTrackInfo= true;
	activity.showDialog(2);
    }
}
