/*
 * Shows track info for an item using only what the item itself carries. It closes dialog 3, clears
 * the pending item and info task, blanks artist, album, year and shoutcast, resets the scroll to
 * the top and opens dialog 2 last.
 */
package com.CyleRia.AssalaNasri;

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
        this.activity.pendingItem = null;
        this.activity.infoTask = null;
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
