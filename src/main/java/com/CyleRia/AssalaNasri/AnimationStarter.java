package com.CyleRia.AssalaNasri;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * A runnable that starts an animation.
 *
 */
final class AnimationStarter implements Runnable {

	private final Animation animation;
	/**
	 * A weak reference lets the view be collected if the runnable outlives it, for example while
	 * still queued.
	 */
	private final WeakReference viewRef;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	/**
	 * Creates a new animation starter.
	 *
	 * @param iv view that the animation will be performed against
	 * @param anim animation to start
	 */
	public AnimationStarter(final View iv, final Animation anim) {
		viewRef = new WeakReference(iv);
		animation = anim;

	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	/** Starts the encapsulated animation. */
	@Override
	public final void run() {
		// Reading the reference once keeps the null check and the use on the same object.
		View v = (View) viewRef.get();
		View view = v;
		Animation animation2 = animation;
		if (view != null && animation2 != null) {
			// Views that are GONE are skipped; INVISIBLE views still get the animation.
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation2);
			}
		}

	}
}
