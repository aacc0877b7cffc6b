/*
 * Holds the owner and the one scroll view it was built for.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/**
 * Puts the track info view back at its saved scroll; posted so that it runs after layout.
 */
final class Audio97237ScrollRestorer
  implements Runnable
{
  private final Audio97237 owner;
  private final ScrollView scrollView;

  Audio97237ScrollRestorer(final Audio97237 owner, final ScrollView scrollView)
  {
    this.owner = owner;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    // The offset is read when run, not when posted, and x stays 0, so only the vertical position
    // is restored.
    scrollView.scrollTo(0, owner.trackInfoScrollY);
  }
}
