/*
 * Closes dialog 3, clears the info state and prepares the info dialog before the title and
 * description are filled, then sets infoShown and opens dialog 2. The order differs from
 * LegacyMetadataLoadListener, which prepares the dialog only after the fields are filled.
 */
package com.CyleRia.AssalaNasri;

/**
 * Opens the info dialog with only title and description, leaving the other fields blank.
 */
final class LegacyTrackInfoTask implements Runnable {
    private final Audio97347 audio;
    private final AudioItem item;

    LegacyTrackInfoTask(Audio97347 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio97347.clearInfoState(audio);
        Audio97347.prepareInfoDialog(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoComment = "";
        audio.infoDescription = item.getDescription();
        Audio97347.updateTrackViews(audio);
        audio.infoShown = true;
        audio.showDialog(2);
    }
}
