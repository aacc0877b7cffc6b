/*
 * Applies the activity's saved vertical scroll offset to one ScrollView; owner.scrollPosition is
 * read when the runnable runs, not when it is posted, so the latest value wins.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/**
 * Posted so the scroll happens after layout; scrolling earlier may be clamped by a view not yet
 * measured.
 */
final class Audio97352ScrollToRunnable implements Runnable
{
    final Audio97352 owner;
    final ScrollView view;
    Audio97352ScrollToRunnable(final Audio97352 a_owner,
                     final ScrollView a_view)
    {
        this.owner = a_owner;
        this.view = a_view;
    }
    
    // Interface
    @Override
    public final void run()
    {
        // Only the vertical offset is restored; x is always 0.
        this.view.scrollTo(0, this.owner.scrollPosition);
    }
}
