package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97236 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97236Test {
    @Test
    public void opensFromTheLauncherAndPlaysATrack() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        ScreenHost<Audio97236> host = new ScreenHost<>(Audio97236.class);
        AudioService audioService = host.audioService;
        Audio97236 screen = host.screen;

        assertEquals(screen.getString(R.string.Audio97236_title), screen.getTitle());
        assertEquals(2, screen.getListAdapter().getCount());
        assertTrue(screen.serviceBound && screen.cacheConnected);
        shadowOf(screen.getListView()).performItemClick(1);
        host.runStartedServices();
        assertEquals(PlaybackState.Playing, audioService.getState());
        assertEquals("Second song", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
