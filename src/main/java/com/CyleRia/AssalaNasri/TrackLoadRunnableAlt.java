package com.CyleRia.AssalaNasri;

/**
 * After metadata loads, it replaces the loading dialog (3) with the info dialog (2) and then
 * checks the key against the one that last failed.
 */
final class TrackLoadRunnableAlt
        implements Runnable {
    final Audio97361 activity;
    final AudioItem item;
    final TrackMetadata3 loaded;

    TrackLoadRunnableAlt(Audio97361 audio97361, AudioItem audioItem, TrackMetadata3 trackMetadata3) {
        this.activity = audio97361;
        this.item = audioItem;
        this.loaded = trackMetadata3;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio97361.setTrackInfo(this.activity, this.item, this.loaded);
        Audio97361.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio97361.checkNewMetadata(this.activity, this.item.getUrl());
    }
}
