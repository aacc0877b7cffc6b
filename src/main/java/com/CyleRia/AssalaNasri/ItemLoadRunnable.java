package com.CyleRia.AssalaNasri;

/**
 * Fallback that shows the info dialog with only the title and file name and blanks every metadata
 * field.
 */
final class ItemLoadRunnable
        implements Runnable {
    final Audio97360 activity;
    final AudioItem item;

    ItemLoadRunnable(Audio97360 audio97360, AudioItem audioItem) {
        this.activity = audio97360;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio97360.clearTrackInfo(this.activity);
        Audio97360.syncTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoFile = this.item.getFilename();
        Audio97360.resetTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
