/*
 * On each global layout of an ActivityChooserView whose popup is open, it dismisses the popup once
 * the view is no longer shown. Otherwise it calls show() again to re-place the popup and tells the
 * provider, if any, that its sub-UI is visible.
 */
package com.CyleRia.AssalaNasri;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.chooserView.isShowingPopup()) {
            if (!this.chooserView.isShown()) {
                this.chooserView.getListPopupWindow().dismiss();
            } else {
                this.chooserView.getListPopupWindow().show();
                if (this.chooserView.mProvider != null) {
                    this.chooserView.mProvider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
