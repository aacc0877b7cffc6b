/*
 * Has no instances; init ignores the activity and returns at once.
 */
package com.CyleRia.AssalaNasri;

import android.app.Activity;

/**
 * The screens' set-up hook of a layer that the program does not have (called at the end of
 * onCreate); it has nothing to set up.
 */
final class ScreenHelper {
    private ScreenHelper() {
    }

    static void init(Activity activity) {
    }
}
