package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97362 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97362Test {
    private Application app;
    private AudioService audioService;
    private Audio97362 screen;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(this.app, AudioCacheService.class),
                new ComponentName(this.app, AudioCacheService.class), cacheService.onBind(null));
        this.audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindService(
                new ComponentName(this.app, AudioService.class), this.audioService.onBind(null));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf("Audio97362"));
        this.screen = Robolectric.buildActivity(Audio97362.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        this.idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: the audio service gets the intents the screen started. */
    private void runStartedServices() {
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                this.audioService.onStartCommand(intent, 0, 1);
            }
            this.idle();
        }
    }

    private void click(int id) {
        this.screen.findViewById(id).performClick();
        this.runStartedServices();
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAndPlaysATappedTrack() {
        assertEquals(this.screen.getString(R.string.Audio97362_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        assertTrue(this.screen.serviceBound);
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second track", this.text(R.id.track_title));
        assertEquals("1:30", this.text(R.id.time_total));
        // Paused, the elapsed time blinks; playing again, it stays.
        View time = this.screen.findViewById(R.id.time_current);
        this.click(R.id.pause);
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        this.click(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
