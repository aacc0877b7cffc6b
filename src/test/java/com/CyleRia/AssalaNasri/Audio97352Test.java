package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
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

/** Screen Audio97352 as the launcher opens it, with the host running AudioService and AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97352Test {
    private Application app;
    private AudioService audioService;
    private Audio97352 screen;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindService(
                new ComponentName(this.app, AudioService.class), this.audioService.onBind(null));
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(this.app, AudioCacheService.class),
                new ComponentName(this.app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf("Audio97352"));
        this.screen = Robolectric.buildActivity(Audio97352.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: AudioService gets the intents the screen started. */
    private void runAudioService() {
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                this.audioService.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysATrackAndPauseBlinksTheTime() {
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.runAudioService();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Evening song", this.text(R.id.track_title));
        assertEquals("1:30", this.text(R.id.time_total));
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());

        this.screen.findViewById(R.id.pause).performClick();
        this.runAudioService();
        View time = this.screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
