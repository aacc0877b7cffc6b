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
      Audio97236.postTrackInfo(this.activity, this.item, this.info);
      Audio97236.prepareTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      // Loads extra info by key after the dialog is shown.
      Audio97236.loadTrackInfo(this.activity, this.item.getKey());
   }
}
