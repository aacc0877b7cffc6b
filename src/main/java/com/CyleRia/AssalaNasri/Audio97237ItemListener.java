/*
 * Sends the outcome of one track load back to the owner: success hands the bound item and result
 * to showTrackInfo, and some failures keep the HTML that came with them.
 */
package com.CyleRia.AssalaNasri;

final class Audio97237ItemListener implements TrackLoadListener2
{
  private final Audio97237 owner;
  private final AudioItem item;

  Audio97237ItemListener(final Audio97237 owner, final AudioItem item)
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
    // The html goes into lastHtml only for codes -3 and -1; any other code leaves lastHtml
    // unchanged.
    switch (errorCode)
    {
      case -3:
      case -1:
      {
        owner.lastHtml = html;
        break;
      }
    }
  }
}
