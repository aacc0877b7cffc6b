package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle hooks and the runner of launches. The program has no ad or analytics
 * layer, so the hooks have nothing to do; execute runs what it is given.
 */
final class LifecycleHelper {
    /**
     * Static-only holder; the constructor is private so the class is never instantiated.
     */
    private LifecycleHelper() {
    }

    static void reset() {
    }

    /**
     * Runs the runnable at once on the caller's thread; the activity argument is not used.
     */
    static void execute(Activity activity, Runnable runnable) {
        runnable.run();
    }

    /**
     * Every hook below has an empty body, so calling them in any order, or not at all, changes
     * nothing.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }
}
