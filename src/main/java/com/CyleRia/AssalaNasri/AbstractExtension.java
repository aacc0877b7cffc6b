/*
 * Declares what an extension must provide: whether it can act at all, how it takes a single view
 * or a view group (with a ViewGroupHelper), and an int priority.
 */
package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An extension that may claim an activity's views; NullExtension is the one that claims none.
 */
abstract class AbstractExtension {

	protected abstract boolean canHandle();

	protected abstract boolean handleView(Activity activity, View view);

	public abstract boolean handleViewGroup(Activity activity, ViewGroup viewGroup,
			ViewGroupHelper viewGroupHelper);

	protected abstract int priority();
}
