/*
 * Forwards loaded metadata for its item to player.postTrackInfo. On error, it records the failing
 * URL in errorUrl only for codes -1 and -3 and ignores all others.
 */
package com.CyleRia.AssalaNasri;

final class TrackLoadHandler
  implements TrackLoadListener2
{
  final Audio97342 player;
  final AudioItem item;
  
  TrackLoadHandler(Audio97342 audio, AudioItem audioItem)
  {
    player = audio;
    item = audioItem;
  }
  
  public final void onTrackLoaded(TrackMetadata3 metadata)
  {
    player.postTrackInfo(item, metadata);
  }
  
  public final void onError(String url, int code)
  {
    String message = "onError: " + code + " for: " + url;
    switch (code)
    {
    // Example: onError(url, -1) sets errorUrl to url, while onError(url, -2) leaves it unchanged.
    case -3:
    case -1:
      player.errorUrl = url;
      break;
    default:
      break;
    }
  }
}
