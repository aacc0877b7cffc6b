package com.CyleRia.AssalaNasri;

/**
 * Posted once track info is available: closes the progress dialog and opens the info dialog for
 * the item.
 */
final class PlayTrackRunnable implements Runnable {
   final Audio97235 activity;
   final AudioItem item;
   final TrackMetadata3 info;

   PlayTrackRunnable(Audio97235 activity, AudioItem item, TrackMetadata3 info) {
      this.activity = activity;
      this.item = item;
      this.info = info;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio97235.postTrackInfo(this.activity, this.item, this.info);
      Audio97235.prepareTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      // Loads extra info by key after the dialog is shown, so the dialog appears before that load.
      Audio97235.loadTrackInfo(this.activity, this.item.getKey());
   }
}
