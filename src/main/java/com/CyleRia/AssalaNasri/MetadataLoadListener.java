/*
 * Takes the metadata loaded for one AudioItem, closes dialog 3 and fills the track info fields of
 * the Audio97348 screen before opening dialog 2. Null metadata leaves artist, album and year
 * blank. The shoutcast field is always blank, and the title and description come from the item.
 * The scroll position is reset and infoTask cleared just before the dialog shows.
 */
package com.CyleRia.AssalaNasri;

final class MetadataLoadListener implements TrackInfoCallback8 {
    private final Audio97348 audio;
    private final AudioItem item;

    MetadataLoadListener(Audio97348 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        audio.removeDialog(3);
        Audio97348.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio97348.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio97348.clearInfoTask(audio);
        audio.showDialog(2);
    }
}
