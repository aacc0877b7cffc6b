/*
 * Fills the track-info fields of Audio97346 from loaded metadata and opens dialog 2 in place of
 * dialog 3.
 */
package com.CyleRia.AssalaNasri;

final class TrackInfoCallback3 implements TrackInfoCallback8 {
    final Audio97346 activity;
    final AudioItem track;

    TrackInfoCallback3(Audio97346 audio, AudioItem item) {
	activity= audio;
	track= item;
    }

    public void onMetadataLoaded(TrackMetadata tags) {
	activity.removeDialog(3);
	// Cleared first, so the values assigned below are not wiped out.
	activity.clearTrackInfo();
	activity.trackInfoTitle= track.getTitle();
	// Null tags leave artist, album and year as empty strings instead of null.
	if (tags != null) {
	    activity.trackInfoArtist= tags.getArtist();
	    activity.trackInfoAlbum= tags.getAlbum();
	    activity.trackInfoYear= tags.getYear();
	} else {
	    activity.trackInfoArtist="";
	    activity.trackInfoAlbum="";
	    activity.trackInfoYear="";
	}
	// The Shoutcast field is always blank on this path.
	activity.trackInfoShoutcast="";
	activity.trackInfoDescription= track.getDescription();
	activity.prepareTrackInfoView();
	activity.showingTrackInfo= true;
	// Runs after prepareTrackInfoView and after the flag is set, and before the dialog opens.
	activity.updateTrackInfoView();
	activity.showDialog(2);
    }
}
