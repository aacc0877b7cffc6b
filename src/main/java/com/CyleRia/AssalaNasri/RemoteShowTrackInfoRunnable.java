package com.CyleRia.AssalaNasri;

// ShowTrackInfoRunnable
// Shows the track info dialog with only the item's title and description.
final class RemoteShowTrackInfoRunnable implements Runnable {
    final Audio97365 activity;
    final AudioItem item;

    RemoteShowTrackInfoRunnable(Audio97365 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.getting = null;
        // The pending task is cancelled before the fields are filled, unlike the loaded-info
        // callback.
        activity.infoTask = null;
        // Fallback path: only the title and description come from the item.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
