package com.CyleRia.AssalaNasri;

/**
 * Shows the info dialog with only the item's title and extra info, all other fields blank.
 */
final class TrackInfoUpdateRunnable implements Runnable {
   final Audio97235 activity;
   final AudioItem item;

   TrackInfoUpdateRunnable(Audio97235 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void run() {
      this.activity.removeDialog(3);
      this.activity.pendingItem = null;
      this.activity.pendingTask = null;
      // Fields are filled after the view update, so prepareTrackInfo below picks them up.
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
