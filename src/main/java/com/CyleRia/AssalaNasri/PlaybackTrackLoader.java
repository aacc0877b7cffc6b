/*
 * Shows Audio97358's track-info dialog for an item from its title and description alone. It
 * removes dialog 3, clears pendingItem and infoTask, blanks artist, album, year and shoutcast,
 * resets scrollY and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackTrackLoader implements Runnable {
    final Audio97358 activity;
    final AudioItem item;

    PlaybackTrackLoader(Audio97358 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        // With infoTask null, PlaybackTaskCancelListener finds nothing to cancel.
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.scrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
