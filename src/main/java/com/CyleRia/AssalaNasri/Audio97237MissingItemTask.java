/*
 * Runs on the UI thread, so removing dialog 3 and showing the long toast need no further posting;
 * removeDialog() also drops the kept dialog, so the next showDialog(3) builds a new one.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

/**
 * Posted when the progress dialog finds no track to ask about: closes it and says that the track
 * info cannot be had.
 */
final class Audio97237MissingItemTask
  implements Runnable
{
  private final Audio97237 owner;

  Audio97237MissingItemTask(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
