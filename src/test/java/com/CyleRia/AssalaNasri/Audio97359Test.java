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

/** Screen Audio97359 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97359Test {
    private Application app;
    private AudioService audioService;
    private Audio97359 screen;

    @Before
    public void openFromTheLauncherAndTapATrack() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindService(
                new ComponentName(this.app, AudioService.class), this.audioService.onBind(null));
        AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(this.app, AudioCacheService.class),
                new ComponentName(this.app, AudioCacheService.class), cacheService.onBind(null));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf("Audio97359"));
        this.screen = Robolectric.buildActivity(Audio97359.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(this.screen.getListView()).performItemClick(1);
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                this.audioService.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String title() {
        return ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void playsTheTappedTrack() {
        assertEquals(this.screen.getString(R.string.Audio97359_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Live two", this.title());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }

    /** This screen's receiver ignores a state it does not know (Audio97232's throws). */
    @Test
    public void unknownStateBroadcastLeavesTheControls() {
        this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.CyleRia.AssalaNasri.extra.STATE", "Rewinding"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Live two", this.title());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }
}
