package com.CyleRia.AssalaNasri;

final class Audio97237PlayTask
  implements Runnable
{
  private final Audio97237 owner;
  private final AudioItem item;
  private final TrackMetadata3 result;

  Audio97237PlayTask(final Audio97237 owner, final AudioItem item, final TrackMetadata3 result)
  {
    this.owner = owner;
    this.item = item;
    this.result = result;
  }

  public final void run()
  {
    // Dialog 3 is closed before dialog 2 opens; the track load is requested only after the dialog
    // is showing.
    owner.removeDialog(3);
    Audio97237.fillTrackInfo(owner, item, result);
    Audio97237.refreshTrackInfo(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
    Audio97237.requestTrackLoad(owner, item.getId());
  }
}
