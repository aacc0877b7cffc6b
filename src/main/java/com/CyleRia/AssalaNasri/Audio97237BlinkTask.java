package com.CyleRia.AssalaNasri;

final class Audio97237BlinkTask
    implements Runnable
{
  private final Audio97237 owner;

  Audio97237BlinkTask(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    // Does nothing until the elapsed time view is looked up; the visibility flag is not flipped then either.
    if (owner.currentTimeView != null)
    {
      // The view takes the current flag, then the flag flips, so each run alternates visible and
      // invisible.
      if (owner.blinkVisible)
        owner.currentTimeView.setVisibility(android.view.View.VISIBLE);
      else
        owner.currentTimeView.setVisibility(android.view.View.INVISIBLE);
      owner.blinkVisible = !owner.blinkVisible;
    }
  }
}
