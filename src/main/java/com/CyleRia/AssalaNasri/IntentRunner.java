/*
 * Wraps one startActivity call as a Runnable, so a launch can be handed to
 * LifecycleHelper.execute.
 */
package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity when LifecycleHelper runs it.
 */
final class IntentRunner implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentRunner(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Throws ActivityNotFoundException when no activity can handle the intent.
        activity.startActivity(intent);
    }
}
