/*
 * Follows the same steps as MetadataLoadListener with metadata absent, except that clearInfoTask
 * runs before the fields are set rather than just before showDialog. The scroll position is reset
 * and showingTrackInfo set before dialog 2 opens.
 */
package com.CyleRia.AssalaNasri;

/**
 * Opens the info dialog with only title and description, leaving the other fields blank.
 */
final class TrackInfoTask implements Runnable {
    private final Audio97348 audio;
    private final AudioItem item;

    TrackInfoTask(Audio97348 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio97348.clearTrackInfoItem(audio);
        Audio97348.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio97348.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
