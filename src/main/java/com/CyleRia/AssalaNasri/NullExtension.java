/*
 * An extension that declines everything: canHandle, handleView and handleViewGroup each return
 * false, whatever the activity, view or group, and priority() reports 0.
 */
package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullExtension extends AbstractExtension {

	private static final int priority = 0;


	@Override
	protected final boolean canHandle() {
		return false;
	}

	@Override
	protected final boolean handleView(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean handleViewGroup(Activity activity,
			ViewGroup viewGroup, ViewGroupHelper viewGroupHelper) {

		return false;
	}

	@Override
	protected final int priority() {
		return priority;
	}
}
