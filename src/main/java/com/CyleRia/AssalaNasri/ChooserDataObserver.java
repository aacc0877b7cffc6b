/*
 * Forwards change and invalidation events from an observed data set to the adapter held by the
 * given ActivityChooserView, so that list redraws or drops its views to match.
 */
package com.CyleRia.AssalaNasri;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public void onChanged() {
        // The superclass call comes first, then the adapter is told; onInvalidated keeps the same
        // order.
        super.onChanged();
        this.chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.chooserView.adapter.notifyDataSetInvalidated();
    }
}
