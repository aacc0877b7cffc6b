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
    // Dialog 3 is closed before dialog 2 opens; the item's address is checked against the last
    // stream whose status page failed only after the dialog is showing (the answer is not used).
    owner.removeDialog(3);
    owner.fillTrackInfo(item, result);
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.showDialog(2);
    owner.isNewTrack(item.getUrl());
  }
}
