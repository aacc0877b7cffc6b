/*
 * Scrolls the given view to the owner's scrollPosition. The value is read when the runnable runs,
 * not when it is built, so later changes to that field take effect.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{
    final Audio97351 owner;
    final ScrollView view;
    ScrollToRunnable(final Audio97351 a_owner,
                     final ScrollView a_view)
    {
        this.owner = a_owner;
        this.view = a_view;
    }
    
    // Interface
    @Override
    public final void run()
    {
        this.view.scrollTo(0, this.owner.scrollPosition);
    }
}
