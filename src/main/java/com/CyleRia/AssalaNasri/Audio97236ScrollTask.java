/*
 * Scrolls the given view to the owner's trackInfoScrollY, at x 0; the track info tasks set that
 * offset to 0 before they show dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class Audio97236ScrollTask implements Runnable
{
  private final Audio97236 owner;
  private final android.widget.ScrollView scrollView;

  Audio97236ScrollTask(final Audio97236 owner, final android.widget.ScrollView scrollView)
  {
    this.owner = owner;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    scrollView.scrollTo(0, owner.trackInfoScrollY);
  }
}
