package com.CyleRia.AssalaNasri;

// Applies resolved track info and shows the info dialog.
final class PlayItemRunnable2 implements Runnable {
    final Audio97365 activity;
    final AudioItem item;
    final TrackMetadata3 track;

    PlayItemRunnable2(Audio97365 activity, AudioItem i, TrackMetadata3 t) {
        this.activity = activity;
        item = i;
        track = t;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        // Fields are applied and filled before showDialog, so the dialog opens with the resolved
        // info.
        com.CyleRia.AssalaNasri.Audio97365.applyTrackInfo(activity, item, track);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Checked after the dialog opens, using the item's address.
        activity.isNewHtml(item.getUrl());
    }
}
