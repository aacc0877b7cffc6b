package com.CyleRia.AssalaNasri;

/**
 * Opens the info dialog with only title and path, leaving the other fields blank.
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
        // Dialog 3 is closed first so it does not stay behind dialog 2.
        audio.removeDialog(3);
        Audio97348.clearInfoState(audio);
        Audio97348.prepareInfoDialog(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoComment = "";
        audio.infoPath = item.getPath();
        Audio97348.updateTrackViews(audio);
        audio.infoShown = true;
        audio.showDialog(2);
    }
}
