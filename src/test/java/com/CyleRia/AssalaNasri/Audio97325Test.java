package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97325 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97325Test {
    private Application app;
    private AudioService audioService;
    private Audio97325 screen;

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
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf("Audio97325"));
        this.screen = Robolectric.buildActivity(Audio97325.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnATrackPlaysIt() {
        assertEquals(2, this.screen.getListAdapter().getCount());
        shadowOf(this.screen.getListView()).performItemClick(1);
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                this.audioService.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Song two", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals("1:30", ((TextView) this.screen.findViewById(R.id.time_total)).getText().toString());
    }

    @Test
    public void trackInfoShowsTheBundledTrack() throws Exception {
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        this.screen.onContextItemSelected(trackInfo);
        ((AsyncTask) this.screen.infoTask).get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Song one", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The first bundled song of this list.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
    }
}
