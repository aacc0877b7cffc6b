package com.CyleRia.AssalaNasri;

/**
 * Posted once track info is available: closes the progress dialog and opens the info dialog for
 * the item.
 */
final class StartPlaybackRunnable implements Runnable {
   final Audio97236 activity;
   final AudioItem item;
   final TrackMetadata3 info;

   StartPlaybackRunnable(Audio97236 activity, AudioItem item, TrackMetadata3 info) {
      this.activity = activity;
      this.item = item;
      this.info = info;
   }

   public final void run() {
      this.activity.removeDialog(3);
      this.activity.fillTrackInfo(this.item, this.info);
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      // Checks the item's address against the last stream whose status page failed, after the dialog
      // is shown (the answer is not used).
      this.activity.isNewTrack(this.item.getUrl());
   }
}
