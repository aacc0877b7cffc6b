package com.CyleRia.AssalaNasri;

final class MetadataCallbackImpl implements TrackInfoCallback8 {
   final Audio97235 activity;
   final AudioItem item;

   MetadataCallbackImpl(Audio97235 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Replaces the progress dialog with the info dialog; a null metadata result shows empty artist,
    * album and year.
    */
   public final void onMetadataLoaded(TrackMetadata metadata) {
      this.activity.removeDialog(3);
      Audio97235.clearTrackInfo(this.activity);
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

      // Metadata never supplies a stream title, so it is always cleared.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoExtra = this.item.getExtraInfo();
      Audio97235.prepareTrackInfo(this.activity);
      this.activity.showingTrackInfo = true;
      Audio97235.updateTrackInfoView(this.activity);
      this.activity.showDialog(2);
   }
}
