package com.CyleRia.AssalaNasri;

// TrackInfoCallback — Applies loaded track info and shows the track info dialog.
final class TrackInfoCallback7 implements TrackInfoCallback8 {
    final Audio97364 activity;
    final AudioItem item;

    TrackInfoCallback7(Audio97364 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        activity.removeDialog(3);
        com.CyleRia.AssalaNasri.Audio97364.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with empty artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here, even when metadata is present.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        com.CyleRia.AssalaNasri.Audio97364.fillTrackInfoFields(activity);
        // Set before showDialog so the flag is already true while the dialog is up; the cancel and
        // click listeners reset it.
        activity.showingTrackInfo = true;
        com.CyleRia.AssalaNasri.Audio97364.cancelTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
