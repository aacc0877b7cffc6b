/*
 * Opens Audio97237 through ScreenHost, plays and stops a track, and checks the track info dialog
 * for a live stream whose status page comes from a local HttpServer. runStartedServices on the
 * host delivers the service intents. The info dialog is built in the background and awaited by
 * polling the latest dialog. A status page that gave no status is recorded in lastHtml, and the
 * test proves the server is not asked again after that.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97237 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97237Test {
    private Application app;
    private AudioService audioService;
    private Audio97237 screen;
    private ScreenHost<Audio97237> host;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        // Every track reports 90000 ms; this is set before the screen creates its player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97237.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void opensItsTracksPlaysOneAndStops() {
        assertEquals(this.screen.getString(R.string.Audio97237_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        assertTrue(this.screen.serviceBound);
        // Row 1 is the second of the two tracks.
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second song", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
        // The layout hands the stop button's click to the screen's onClick.
        this.screen.findViewById(R.id.stop).performClick();
        this.host.runStartedServices();
        assertEquals(PlaybackState.Stopped, this.audioService.getState());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.play).getVisibility());
    }

    /** Asks for the track info of the first track, as its context menu item does. */
    private Dialog trackInfo() throws InterruptedException {
        // The host prepares a dialog only when it creates it (a phone prepares it on each show).
        this.screen.removeDialog(2);
        // Only group 6 is set, with no row information; the screen treats the item as the first
        // track's info item.
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        this.screen.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        // The status page is read in the background; the info dialog follows the progress dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void liveStreamInfoShowsItsStatusAndABadStatusPageIsNotAskedAgain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        // An array lets the handler lambda see a page the test swaps in later.
        String[] page = {"<html><body>3,1,10,100,2,128,Live song</body></html>"};
        // The screen fetches this page from the stream's host; asked counts the requests.
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            // Sent as ISO-8859-1 bytes, with Content-Length set to their count.
            byte[] body = page[0].getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A playlist with a live stream reaches the screen as the playlist manager loads it.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            Audio97237_PlaylistManager.setCurrentPlaylist(new Playlist(this.screen.playlist.getId(), this.screen.playlist.getName(),
                    PlaylistSource.AUTOMATIC, Audio97237.class.getName(),
                    Collections.singletonList(AudioItem.fromResource(url, "Radio", "", "1"))));
            this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.Audio97237.PlaylistManager.broadcast.PLAYLIST_LOADED"));
            shadowOf(Looper.getMainLooper()).idle();

            Dialog dialog = this.trackInfo();
            String separator = System.getProperty("line.separator");
            // The page's last field is added to the title after the track name and a blank line.
            assertEquals("Radio" + separator + separator + "Live song",
                    ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString()
                    .startsWith(this.screen.getString(R.string.metadata_status_online)));
            dialog.dismiss();
            // A page that gave a status leaves lastHtml null.
            assertNull(this.screen.lastHtml);

            // The server now returns a page with no status, so the second request stores the
            // stream url in lastHtml.
            page[0] = "no status here";
            this.trackInfo().dismiss();
            assertEquals(url, this.screen.lastHtml);
            // This third request is answered from lastHtml: asked stays at 2, the title is only
            // the track name, and the status line is gone.
            dialog = this.trackInfo();
            assertEquals(2, asked.get());
            assertEquals("Radio", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        } finally {
            server.stop(0);
        }
    }
}
