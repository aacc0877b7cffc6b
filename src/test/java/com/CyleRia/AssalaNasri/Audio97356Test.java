/*
 * Drives screen Audio97356 through ScreenHost: a tapped row starts playback, and the Track info
 * entry of a row's context menu opens an info dialog. That info is read in the background, so
 * trackInfoOf polls the main looper until the dialog's title field appears. For a live stream, the
 * test serves a status page from a local HttpServer and installs a one-item playlist through
 * Audio97356_PlaylistManager before asking for info.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97356 as the launcher opens it, with the host doing its part for AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97356Test {
    private Application app;
    private AudioService audioService;
    private Audio97356 screen;
    private ScreenHost<Audio97356> host;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        // A 90000 ms duration is 90 seconds, which the screen shows as the 1:30 asserted below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97356.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void tapOnATrackPlaysIt() {
        assertEquals(this.screen.getString(R.string.Audio97356_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        // Position 1 is the second row; the host must run the started services before the playback
        // state changes.
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Older song", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
        assertEquals("1:30", ((TextView) this.screen.findViewById(R.id.time_total)).getText().toString());
    }

    /** Picks Track info in the row's context menu and waits for the info dialog. */
    private Dialog trackInfoOf(int position) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(this.screen);
        this.screen.onCreateContextMenu(menu, this.screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        MenuItem info = menu.getItem(0);
        // Guards that item 0 is the Track info entry (group 6) before selecting it.
        assertEquals(6, info.getGroupId());
        this.screen.onContextItemSelected(info);
        // The tags or the status page are read in the background; the info dialog follows the progress dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoOfABundledTrack() throws Exception {
        Dialog dialog = this.trackInfoOf(0);
        assertEquals("Old song", text(dialog, R.id.title_text));
        assertEquals("The first song of this list.", text(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        // Port 0 lets the system pick a free local port, which is read back below to build the
        // stream address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The stub answers only under /7.html, so the online status asserted below can only come
        // from a request to that page on the stream's host.
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>12,1,31,500,9,128,Live song</body></html>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            // A playlist with a live stream reaches the screen as the manager loads it.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            // Keeps the screen's playlist id and name, and replaces the items with a single live
            // stream at position 0.
            Audio97356_PlaylistManager.setCurrentPlaylist(new Playlist(this.screen.playlist.getId(), this.screen.playlist.getName(),
                    PlaylistSource.AUTOMATIC, Audio97356.class.getName(),
                    Collections.singletonList(AudioItem.fromResource(url, "Live radio", "", "1"))));
            this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_LOADED"));
            // Delivers the broadcast, so the screen takes up the new playlist before the context
            // menu is built.
            shadowOf(Looper.getMainLooper()).idle();

            Dialog dialog = this.trackInfoOf(0);
            String separator = System.getProperty("line.separator");
            // The title joins the item title and the song named on the status page with a blank
            // line, using the platform line separator.
            assertEquals("Live radio" + separator + separator + "Live song", text(dialog, R.id.title_text));
            assertTrue(text(dialog, R.id.shoutcast_text).startsWith(this.screen.getString(R.string.metadata_status_online)));
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
