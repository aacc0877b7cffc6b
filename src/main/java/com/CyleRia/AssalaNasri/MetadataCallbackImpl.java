/*
 * Receives loaded metadata for one item: closes dialog 3, clears the pending item and task, fills
 * the activity's track-info fields and shows dialog 2. Null metadata leaves artist, album and year
 * blank, while the title and description come from the item either way.
 */
package com.CyleRia.AssalaNasri;

final class MetadataCallbackImpl implements TrackInfoCallback8 {
   final Audio97235 activity;
   final AudioItem item;

   MetadataCallbackImpl(Audio97235 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onMetadataLoaded(TrackMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.pendingItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      if(metadata != null) {
         this.activity.trackInfoArtist = metadata.getArtist();
         this.activity.trackInfoAlbum = metadata.getAlbum();
         this.activity.trackInfoYear = metadata.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Resetting the saved offset makes ScrollToPositionRunnable open the new info at the top.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.pendingTask = null;
      this.activity.showDialog(2);
   }
}
