package com.CyleRia.AssalaNasri;

// ShowTrackInfoRunnable
// Shows the track info dialog with only the item's title and URL.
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
        com.CyleRia.AssalaNasri.Audio97365.clearTrackInfo(activity);
        // The pending task is cancelled before the fields are filled, unlike the loaded-info
        // callback.
        com.CyleRia.AssalaNasri.Audio97365.cancelTrackInfoTask(activity);
        // Fallback path: only the title and URL come from the item.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        com.CyleRia.AssalaNasri.Audio97365.fillTrackInfoFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
