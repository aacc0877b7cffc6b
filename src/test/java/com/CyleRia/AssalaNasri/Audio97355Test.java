package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97355 as the launcher opens it, with the host doing its part for AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97355Test {
    private Application app;
    private AudioService audioService;
    private Audio97355 screen;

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
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf("Audio97355"));
        this.screen = Robolectric.buildActivity(Audio97355.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithItsTracksAndPlaysATappedOne() {
        assertEquals(this.screen.getString(R.string.Audio97355_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());

        shadowOf(this.screen.getListView()).performItemClick(1);
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                this.audioService.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second song", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }
}
