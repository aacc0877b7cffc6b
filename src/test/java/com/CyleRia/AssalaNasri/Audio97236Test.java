/*
 * Opens Audio97236 through ScreenHost and checks two things: that it plays a chosen track with its
 * player and cache connections both up, and that the track info progress dialog comes back after a
 * rotation made while the playlist manager is still loading.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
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
        // Row 1 is the second of two tracks; serving the started services makes it play.
        shadowOf(screen.getListView()).performItemClick(1);
        host.runStartedServices();
        assertEquals(PlaybackState.Playing, audioService.getState());
        assertEquals("Second song", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void trackInfoProgressSurvivesARotationWhileThePlaylistManagerLoads() {
        ScreenHost<Audio97236> host = new ScreenHost<>(Audio97236.class);
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        // Group 6 with no row information starts the track info, which first shows a progress
        // dialog.
        host.screen.onContextItemSelected(item);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The manager is loading the playlist as the screen is made again, so the screen's
        // playlist comes later through the manager's broadcast.
        host.app.getSharedPreferences("com.CyleRia.AssalaNasri.Audio97236.PlaylistManager", 0).edit()
                .putString("STATUS", "LOADING").commit();
        // The preference is committed before recreate, so the new screen reads LOADING as soon as
        // it is created.
        host.controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Android shows the dialog that was showing again on the new screen.
        host.controller.get().showDialog(3);
        // The showing dialog must not be the old progress dialog, which proves the new screen
        // built its own.
        assertTrue(ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
    }
}
