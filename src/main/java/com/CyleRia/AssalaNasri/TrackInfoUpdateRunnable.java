package com.CyleRia.AssalaNasri;

/**
 * Shows the info dialog with only the item's title and description, all other fields blank.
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
      // The fields are filled after the task is dropped, then the dialog shows them.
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
