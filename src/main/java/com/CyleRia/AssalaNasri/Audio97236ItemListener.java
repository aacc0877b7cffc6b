/*
 * Passes the result of loading one track back to its owner: a loaded result goes to showTrackInfo
 * with the item bound at construction, and an error may store its HTML.
 */
package com.CyleRia.AssalaNasri;

final class Audio97236ItemListener implements TrackLoadListener2
{
  private final Audio97236 owner;
  private final AudioItem item;

  Audio97236ItemListener(final Audio97236 owner, final AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  public final void onTrackLoaded(final TrackMetadata3 result)
  {
    owner.showTrackInfo(item, result);
  }

  public final void onError(final String html, final int errorCode)
  {
    final String message = "onError: " + errorCode + " for: " + html;
    // Only codes -3 and -1 store the html in lastError; for any other code lastError keeps its
    // earlier value.
    switch (errorCode)
    {
      case -3:
      case -1:
      {
        owner.lastError = html;
        break;
      }
    }
  }
}
