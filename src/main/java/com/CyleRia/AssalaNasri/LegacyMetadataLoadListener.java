/*
 * Receives the loaded metadata for one AudioItem, closes dialog 3, fills the info fields of the
 * Audio97347 screen and opens dialog 2. Null metadata still opens the dialog, with artist, album
 * and year blank. The comment field is always blank, and the title and description always come
 * from the item.
 */
package com.CyleRia.AssalaNasri;

final class LegacyMetadataLoadListener implements TrackInfoCallback8 {
    private final Audio97347 audio;
    private final AudioItem item;

    LegacyMetadataLoadListener(Audio97347 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        audio.removeDialog(3);
        Audio97347.clearInfoState(audio);
        audio.infoTitle = item.getTitle();
        if (metadata != null) {
            audio.infoArtist = metadata.getArtist();
            audio.infoAlbum = metadata.getAlbum();
            audio.infoYear = metadata.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        audio.infoComment = "";
        audio.infoDescription = item.getDescription();
        Audio97347.updateTrackViews(audio);
        audio.infoShown = true;
        Audio97347.prepareInfoDialog(audio);
        audio.showDialog(2);
    }
}
