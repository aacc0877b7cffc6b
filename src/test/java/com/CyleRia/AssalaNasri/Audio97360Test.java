/*
 * Opens screen Audio97360 through ScreenHost and checks that it binds to AudioService on opening,
 * plays a tapped row, and blinks the elapsed time while paused. A second test installs a playlist
 * through Audio97360_PlaylistManager and announces it by broadcast. It then shares the only track
 * through the context-menu handler and reads the ACTION_SEND intent the screen starts. The click
 * helper runs the host's started services after each click, so state changes reach the screen.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97360 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97360Test {
    private Application app;
    private AudioService audioService;
    private Audio97360 screen;
    private ScreenHost<Audio97360> host;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97360.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        this.screen.findViewById(id).performClick();
        this.host.runStartedServices();
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAndPlaysATappedTrack() {
        assertEquals(this.screen.getString(R.string.Audio97360_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        assertTrue(this.screen.serviceBound);
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Song two", this.text(R.id.track_title));
        // 90000 ms from the media info shows as 1:30.
        assertEquals("1:30", this.text(R.id.time_total));
        // Paused, the elapsed time blinks; playing again, it stays.
        View time = this.screen.findViewById(R.id.time_current);
        this.click(R.id.pause);
        // Right after pause the time is hidden; 500 ms of looper time later it is shown again.
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        this.click(R.id.play);
        // 600 ms is longer than the 500 ms wait above, so a blink still running would have hidden
        // the time again by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void sharedTrackNamesArtistYearAndAlbumInThisScreensOrder() {
        // A loaded playlist file gives the track its artist, album and year.
        Audio97360_PlaylistManager.setCurrentPlaylist(new Playlist(this.screen.playlist.getId(), this.screen.playlist.getName(),
                PlaylistSource.AUTOMATIC, Audio97360.class.getName(), Collections.singletonList(
                        new AudioItem("track1.wav", "Song", "", PlayerType.FILE, true, false, "Band", "Album", "1999"))));
        // The broadcast is delivered by idle() below, which must run before the share so the
        // screen holds the one-track playlist.
        this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        this.idle();
        // No context menu is built, so the handler works from the group id alone; the playlist
        // holds a single track.
        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        this.screen.onContextItemSelected(share);
        Intent intent = shadowOf(this.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The expected order is artist, year, album, although the item was built with the album
        // before the year.
        assertEquals("Listening to Song (Band, 1999, Album)", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
