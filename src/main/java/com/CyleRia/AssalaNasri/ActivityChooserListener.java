/*
 * Routes the clicks, long clicks, list item clicks and popup dismissal of an ActivityChooserView
 * back into that view's fields and methods, keeping no state of its own beyond the view reference.
 * A click on h or f, or a long click on h, ends either in showPopup or in starting the intent the
 * data model returns through s. Any other view passed to onClick or onLongClick throws
 * IllegalArgumentException.
 */
package com.CyleRia.AssalaNasri;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	private ActivityChooserListener(ActivityChooserView activityChooserView) {
		this.chooserView = activityChooserView;
	}

	ActivityChooserListener(ActivityChooserView activityChooserView, byte unused) {
		this(activityChooserView);
	}

	final ActivityChooserView chooserView;

	@Override
	public final void onClick(View view) {
		// Clicking h calls b() and then starts the intent the data model returns for the default
		// activity's index; a null intent starts nothing.
		if (view == this.chooserView.h) {
			this.chooserView.b();
			ResolveInfo defaultActivity = this.chooserView.b.getDefaultActivity();
			int index = this.chooserView.b.getDataModel().getActivityIndex(defaultActivity);
			Intent intent = this.chooserView.b.getDataModel().chooseActivity(index);
			if (intent != null) {
				this.chooserView.s.startActivity(intent);
			}
		} else if (view == this.chooserView.f) {
			// Clearing o before showing the popup makes later item clicks launch activities
			// instead of setting a default.
			this.chooserView.o = false;
			ActivityChooserView.showPopup(this.chooserView, this.chooserView.p);
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final void onDismiss() {
		if (this.chooserView.n != null) {
			this.chooserView.n.onDismiss();
		}
		if (this.chooserView.a != null) {
			this.chooserView.a.subUiVisibilityChanged(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
		int itemViewType = ((ChooserListAdapter) adapterView.getAdapter()).getItemViewType(i);
		switch (itemViewType) {
			case 0:
				this.chooserView.b();
				// With o set, an item click makes position i the new default, except that position
				// 0 is left alone.
				if (this.chooserView.o) {
					if (i > 0) {
						this.chooserView.b.getDataModel().setDefaultActivity(i);
					}
				} else {
					// the list skips the default activity unless it is shown
					if (!this.chooserView.b.getShowDefaultActivity()) {
						i++;
					}
					Intent intent = this.chooserView.b.getDataModel().chooseActivity(i);
					if (intent != null) {
						this.chooserView.s.startActivity(intent);
					}
				}
				break;
			case 1:
				// View type 1 asks showPopup for Integer.MAX_VALUE in place of p.
				ActivityChooserView.showPopup(this.chooserView, Integer.MAX_VALUE);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		if (view == this.chooserView.h) {
			// o is set and the popup shown only when b has at least one item, but true is returned
			// either way, so every long click on h counts as handled.
			if (this.chooserView.b.getCount() > 0) {
				this.chooserView.o = true;
				ActivityChooserView.showPopup(this.chooserView, this.chooserView.p);
			}
			return true;
		}
		throw new IllegalArgumentException();
	}
}
