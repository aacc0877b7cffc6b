/*
 * Shows Audio97359's track-info dialog for an item from its title and description only. It clears
 * the pending item and task, blanks artist, album, year and shoutcast, and swaps dialog 3 for
 * dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackListTrackLoader implements Runnable {
    final Audio97359 activity;
    final AudioItem item;

    PlaybackListTrackLoader(Audio97359 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        // With trackInfoTask null, PlaybackListTaskCancelListener finds no task to cancel.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
