package com.CyleRia.AssalaNasri;

import android.database.DataSetObserver;

/** Refreshes the activity chooser when its data changes. */
final class ChooserDataObserver2 extends DataSetObserver
{
    /** Activity chooser to refresh. */
    final ActivityChooserView view;

    /**
     * Creates a data observer for activity chooser.
     *
     * @param view Activity chooser to refresh.
     */
    ChooserDataObserver2(final ActivityChooserView view)
    {
        this.view = view;
    }

    /** Refreshes the activity chooser when its data changes. */
    @Override
    public final void onChanged()
    {
        // The base call comes first, then the chooser redraws from the changed data.
        super.onChanged();
        view.refreshAppearance();
    }
}//end class
