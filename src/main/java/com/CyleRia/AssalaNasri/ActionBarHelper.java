package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The screens' action bar helpers.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The class name of the activity's parent (its Up target) from the manifest, or null. */
    static String getParent(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
