/*
 * Runnable for Audio97359 that closes dialog 3, lets setTrackInfo fill the fields from the item
 * and the given metadata, resets the scroll offset and opens dialog 2.
 */
package com.CyleRia.AssalaNasri;

/**
 * Shows metadata already loaded for an item.
 */
final class PlaybackListTrackLoadRunnable implements Runnable {
    final Audio97359 activity;
    final AudioItem item;
    final TrackMetadata3 metadata;

    PlaybackListTrackLoadRunnable(Audio97359 activity, AudioItem item, TrackMetadata3 metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        // Reset after setTrackInfo so the reopened view starts at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
