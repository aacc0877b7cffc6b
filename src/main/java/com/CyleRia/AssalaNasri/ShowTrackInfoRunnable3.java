/*
 * Removes dialog 3 and clears getting and loader on the Audio97364 activity. It then fills the
 * track info with the item's title and description and empty artist, album, year and shoutcast.
 * Finally it resets the scroll and shows dialog 2.
 */
package com.CyleRia.AssalaNasri;

// ShowTrackInfoRunnable
// Applies fallback track info and displays TrackInfoDialog.
final class ShowTrackInfoRunnable3 implements Runnable {
    final Audio97364 activity;
    final AudioItem item;

    ShowTrackInfoRunnable3(Audio97364 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        com.CyleRia.AssalaNasri.Audio97364.clearGetting(activity);
        com.CyleRia.AssalaNasri.Audio97364.clearLoader(activity);
        activity.title = item.getTitle();
        // Unlike TrackInfoCallback7, no metadata is consulted, so these fields are always blank on
        // this path.
        activity.artist = "";
        activity.album = "";
        activity.year = "";
        activity.shoutcast = "";
        activity.description = item.getDescription();

        com.CyleRia.AssalaNasri.Audio97364.resetScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
