/*
 * Swaps dialog 3 for dialog 2 once metadata has loaded: fillTrackInfo sets the fields, the scroll
 * goes back to the top and the info flag is set. Only after that is the item's URL checked with
 * isDifferentFromLast.
 */
package com.CyleRia.AssalaNasri;

final class TrackLoadRunnable3
        implements Runnable {
    final Audio97360 activity;
    final AudioItem item;
    final TrackMetadata3 loaded;

    TrackLoadRunnable3(Audio97360 audio97360, AudioItem audioItem, TrackMetadata3 trackMetadata3) {
        this.activity = audio97360;
        this.item = audioItem;
        this.loaded = trackMetadata3;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.item, this.loaded);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isDifferentFromLast(this.item.getUrl());
    }
}
