package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The screens' lifecycle hooks and the runner of launches. The program has no ad or analytics
 * layer, so the hooks have nothing to do; execute runs what it is given.
 */
final class LifecycleHelper {
    private LifecycleHelper() {
    }

    static void reset() {
    }

    static void execute(Activity activity, Runnable runnable) {
        runnable.run();
    }

    static void setContentLayout(Activity activity, ViewGroup layout) {
    }

    static void start(Activity activity) {
    }

    static void resume(Activity activity) {
    }

    static void pause(Activity activity) {
    }

    static void stop(Activity activity) {
    }

    static void release(Activity activity) {
    }

    static void restart() {
    }

    static void handleBackPressed(Activity activity) {
    }
}
