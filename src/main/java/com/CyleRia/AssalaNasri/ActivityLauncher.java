package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides functionality for launching other apps from activities.
 *
 */
public final class ActivityLauncher {

	/**
	 * Launches another app using the specified intent.
	 */
	public static void launch(Activity fromActivity, Intent intent) {
		// The helper's state is reset before every launch so a previous launch cannot affect this
		// one.
		LifecycleHelper.reset();
		LifecycleHelper.execute(fromActivity, new IntentRunner(fromActivity, intent));
	}

	/**
	 * Launches another activity using the specified activity class name.
	 *
	 * @param className name of the class to instantiate and launch, relative
	 *        to the package of the launching activity.
	 * @param targetName name of the activity to be targeted; used for
	 *        diagnostics.
	 */
	@SuppressWarnings("unchecked")
	public static void launchByName(Activity fromActivity, String className,
			String targetName) {
		// we take the name passed to us and make it into a qualified
		// classname
		String targetClassName = fromActivity.getPackageName() + '.' + className;
		// Any failure to find or create the class ends the launch quietly; the caller gets no
		// signal that nothing started.
		try {
			// then we get the class
			Class c = Class.forName(targetClassName);
			// then we check whether it derives from activity
			if (Activity.class.isAssignableFrom(c)) {
				// then run the activity
				Intent intent = new Intent(fromActivity, c);
				// CLEAR_TOP means that if the target activity is already in the task, the
				// activities above it are finished instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LifecycleHelper.reset();
				LifecycleHelper.execute(fromActivity, new IntentRunner(fromActivity,
						intent));
			} else {
				// otherwise instantiate it and scan through its methods looking
				// for the runIntent method (looked up by name)
				Object object = c.newInstance();
				// Only methods declared on the class itself are scanned, not inherited ones, and
				// every method named runIntent is invoked with the activity.
				Method[] methods = c.getDeclaredMethods();
				for (Method method : methods) {
					// if we find it...
					if (method.getName().equals("runIntent")) {
						// then run it
						try {
							// Exceptions thrown inside runIntent are swallowed; an argument
							// mismatch would surface as an unchecked IllegalArgumentException.
							method.invoke(object, fromActivity);
						} catch (InvocationTargetException e) {
						}
					}
				}
			}
		} catch (final ClassNotFoundException e) {
			// The message is built but not logged or shown anywhere.
			final String debugMessage = "Unknown class '" + targetClassName
					+ "' for '" + targetName + "' activity.";
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
