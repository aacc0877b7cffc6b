/*
 * Forwards loaded info for its item to activity.postTrackInfo. On error it records the source
 * string in lastPageHtml for codes -3 and -1 only; other codes are ignored.
 */
package com.CyleRia.AssalaNasri;

final class TrackInfoCallbackImpl implements TrackLoadListener2 {
   final Audio97235 activity;
   final AudioItem item;

   TrackInfoCallbackImpl(Audio97235 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onTrackLoaded(TrackMetadata3 info) {
      this.activity.postTrackInfo(this.item, info);
   }

   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      switch(code) {
      case -3:
      case -1:
         this.activity.lastPageHtml = source;
      default:
      }
   }
}
