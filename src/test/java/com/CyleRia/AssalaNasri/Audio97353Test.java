/*
 * Tests the Audio97353 screen, with ScreenHost running AudioService. One test plays the second of
 * its two rows. The other asks for track info on a live stream: a local HTTP server serves a
 * status page, and the playlist manager gets a one-item playlist pointing at that server. A
 * broadcast makes the screen load it, and the test then waits in real time for the dialog to show
 * the item name with the page's last field and an online status line.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97353 as the launcher opens it, with the host doing its part for AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97353Test {
    private Application app;
    private AudioService audioService;
    private Audio97353 screen;
    private ScreenHost<Audio97353> host;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97353.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void opensWithItsTracksAndPlaysATappedOne() {
        assertEquals(this.screen.getString(R.string.Audio97353_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());

        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second new song", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // Only the last field, Live song, is checked in the dialog title. The exact length is
            // sent, so the response is complete when the body ends.
            byte[] page = "<html><body>12,1,31,500,9,128,Live song</body></html>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            // A playlist holding a live stream reaches the screen as the manager loads it.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            // The stream URL shares host and port with the status page, and /7.html is the only
            // path the server answers.
            Audio97353_PlaylistManager.setPlaylist(new Playlist(this.screen.playlist.getId(), this.screen.playlist.getName(),
                    PlaylistSource.AUTOMATIC, Audio97353.class.getName(),
                    Collections.singletonList(AudioItem.fromResource(url, "Live radio", "", "1"))));
            this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.Audio97353.PlaylistManager.broadcast.PLAYLIST_LOADED"));
            shadowOf(Looper.getMainLooper()).idle();

            // Only the group id, 6, is set on this item, and the playlist now holds just the live
            // item.
            RoboMenuItem trackInfo = new RoboMenuItem(0);
            trackInfo.setGroupId(6);
            this.screen.onContextItemSelected(trackInfo);
            // Up to 100 rounds of 20 ms, each idling the main looper, until the latest dialog has
            // shoutcast_text.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text) == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server stops before the checks; by then the page has been read or the wait has
            // run out.
            server.stop(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title joins item name and page field with two platform line separators, so the
        // expected string is built the same way.
        String separator = System.getProperty("line.separator");
        assertEquals("Live radio" + separator + separator + "Live song",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString()
                .startsWith(this.screen.getString(R.string.metadata_status_online)));
    }
}
