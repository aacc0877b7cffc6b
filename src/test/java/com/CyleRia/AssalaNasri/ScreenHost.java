/*
 * Stands in for the system parts a screen needs. Each instance creates both services in its field
 * initializers, which run before the constructor body. The constructor registers their binders
 * with the shadow Application, then builds and sets up the activity. Robolectric records
 * startService calls but does not run them, so a test calls runStartedServices after any action
 * that starts AudioService.
 */
package com.CyleRia.AssalaNasri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part that Android does for a screen: AudioService and AudioCacheService run and binding
 * gives their binders, the launcher entry opens the screen, and AudioService gets the intents it starts.
 */
final class ScreenHost<T extends Activity> {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
    final AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
    final ActivityController<T> controller;
    final T screen;

    /** Opens the screen from its launcher entry (the entry is the screen's class name). */
    ScreenHost(Class<T> screen) {
        this(screen, open(Robolectric.buildActivity(Launcher.class).setup().get(), screen.getSimpleName()));
    }

    /** Builds the screen from the intent the launcher started. */
    ScreenHost(Class<T> screen, Intent intent) {
        // Registration must come before setup(), because the screen binds while it is created;
        // binding first would not reach these service instances.
        shadowOf(this.app).setComponentNameAndServiceForBindService(
                new ComponentName(this.app, AudioService.class), this.audioService.onBind(null));
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(this.app, AudioCacheService.class),
                new ComponentName(this.app, AudioCacheService.class), this.cacheService.onBind(null));
        this.controller = Robolectric.buildActivity(screen, intent).setup();
        this.screen = this.controller.get();
        // Idling runs work that setup posted to the main looper, such as connection callbacks,
        // before a test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the launcher's entry; returns the intent it started. */
    static Intent open(Launcher launcher, String entry) {
        // The click position is the entry's index in launcher_entries, so the name must match an
        // array string exactly; indexOf gives -1 for an unknown name.
        shadowOf(launcher.getListView()).performItemClick(
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf(entry));
        // This is null when the click started no activity.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** AudioService gets each intent the screen started it with. */
    void runStartedServices() {
        // Drains the recorded start intents until none remain; intents for other services are
        // taken off the queue and dropped.
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                // Every intent is delivered with flags 0 and start id 1.
                this.audioService.onStartCommand(intent, 0, 1);
            }
            // Idling after each intent lets work the service posted finish before the next intent
            // is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
