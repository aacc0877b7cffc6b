/*
 * Makes the owner's blink view flash: each run shows or hides it according to the owner's
 * blinkVisible flag, then flips that flag for the next run.
 */
package com.CyleRia.AssalaNasri;

final class Audio97236BlinkTask
    implements Runnable
{
  private final Audio97236 owner;

  Audio97236BlinkTask(final Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    // Before the view exists, a run does nothing and the flag keeps its value.
    if (owner.blinkView != null)
    {
      if (owner.blinkVisible)
        owner.blinkView.setVisibility(android.view.View.VISIBLE);
      else
        owner.blinkView.setVisibility(android.view.View.INVISIBLE);
      owner.blinkVisible = !owner.blinkVisible;
    }
  }
}
