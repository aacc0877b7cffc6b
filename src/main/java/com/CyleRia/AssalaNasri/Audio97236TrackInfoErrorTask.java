/*
 * Closes dialog 3 and shows a long toast saying that track info could not be fetched; the owner's
 * pending task and item are not changed.
 */
package com.CyleRia.AssalaNasri;

/**
 * Error display handler
 */
final class Audio97236TrackInfoErrorTask
  implements Runnable
{
  private final Audio97236 owner;

  Audio97236TrackInfoErrorTask(Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    owner.removeDialog(3);
    android.widget.Toast.makeText(owner,
        R.string.unable_to_get_track_info,
        android.widget.Toast.LENGTH_LONG).show();
  }
}
