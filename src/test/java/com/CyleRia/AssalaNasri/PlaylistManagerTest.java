/*
 * Tests Audio97232_PlaylistManager through its intents. Each test fills the manager's static
 * playlist, runs onHandleIntent for one action directly, and reads the outcome from the last
 * broadcast and from getPlaylist. The Manager subclass swaps in resource arrays held in a static
 * field, and expand fills those arrays before sending a request that points the four resource ids
 * at them. Remote playlists are served from a loopback HttpServer, and the unreachable case uses a
 * port that was opened and then closed.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action and broadcast names are this prefix followed by .action. or .broadcast. and a name;
     * extra keys are EXTRA followed by a name.
     */
    private static final String PREFIX = "com.CyleRia.AssalaNasri.Audio97232.PlaylistManager";
    private static final String EXTRA = "com.CyleRia.AssalaNasri.PlaylistManager.extra.";

    // The manager with the screen's four resource arrays in place of R.array ids 1 to 4.
    public static class Manager extends Audio97232_PlaylistManager {
        /**
         * Static because Robolectric constructs the service itself; expand sets it before every
         * EXPAND request.
         */
        static String[][] arrays;

        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Id n returns arrays[n - 1], so ids 1 to 4 pick files, titles, descriptions
                    // and types; any other id would fall outside the array.
                    return arrays[id - 1];
                }
            };
        }
    }

    private static Manager manager() {
        return Robolectric.buildService(Manager.class).create().get();
    }

    private static Intent intent(String action) {
        // Save and load share one filename, so a load reads back what the previous save wrote.
        return new Intent(PREFIX + ".action." + action).putExtra(EXTRA + "FILENAME", "Audio97232_playlist.json");
    }

    private static Intent lastBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast as the manager's reply, so at least one must have been sent.
        return sent.get(sent.size() - 1);
    }

    private static Playlist expand(String[] files, String[] types) {
        // Titles and descriptions are fixed; only the files and types differ from test to test.
        Manager.arrays = new String[][] {files, {"First", "Second", "Third"}, {"a", "b", "c"}, types};
        // The expand starts from an empty playlist that already names its owner, and the result
        // must still carry it.
        Audio97232_PlaylistManager.setPlaylist(new Playlist("Audio97232/list", "Audio97232/list",
                PlaylistSource.AUTOMATIC, "Audio97232", Collections.<AudioItem>emptyList()));
        manager().onHandleIntent(new Intent(PREFIX + ".action.EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1)
                .putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4));
        return Audio97232_PlaylistManager.getPlaylist();
    }

    @Test
    public void savedPlaylistLoadsBackEqual() {
        Playlist saved = new Playlist("Audio97232/list", "Audio97232/list", PlaylistSource.AUTOMATIC, "Audio97232",
                java.util.Arrays.asList(AudioItem.fromResource("one.mp3", "One", "first", "0"),
                        AudioItem.fromResource("http://host/two.mp3", "Two", "second", "0"),
                        AudioItem.fromResource("http://host/live", "Live", "third", "1")));
        // Shuffled with index 2 current, so the load must restore the order and the position, not
        // just the items.
        saved.setPlayOrder(PlayOrder.SHUFFLE);
        saved.setRepeatMode(RepeatMode.ALL_TRACKS);
        saved.shuffle();
        saved.setCurrentIndex(2);
        Audio97232_PlaylistManager.setPlaylist(saved);
        manager().onHandleIntent(intent("SAVE"));
        assertEquals(PREFIX + ".broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());

        // Clearing the static playlist ensures that whatever is checked next came from the file.
        Audio97232_PlaylistManager.setPlaylist(null);
        manager().onHandleIntent(intent("LOAD"));
        assertEquals(PREFIX + ".broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = Audio97232_PlaylistManager.getPlaylist();
        assertTrue(loaded.matches(saved));
        assertTrue(loaded.hasSameOrder(saved));
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals("third", loaded.getItem(2).getDescription());
        // The third item was built with type "1" and loads back as STREAM.
        assertEquals(PlayerType.STREAM, loaded.getItem(2).getSource());
    }

    @Test
    public void missingFileIsNotLoaded() {
        // Nothing was saved under the filename in this test, so the reply is NOT_LOADED with
        // NOT_FOUND in STATUS.
        manager().onHandleIntent(intent("LOAD"));
        Intent sent = lastBroadcast();
        assertEquals(PREFIX + ".broadcast.PLAYLIST_NOT_LOADED", sent.getAction());
        assertEquals("NOT_FOUND", sent.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void unreadableFileIsALoadError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file exists but holds no playlist, so the reply must be ERROR_LOADING rather than
        // NOT_FOUND, and the manager must no longer be running.
        try (OutputStream out = app.openFileOutput("Audio97232_playlist.json", 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        manager().onHandleIntent(intent("LOAD"));
        Intent sent = lastBroadcast();
        assertEquals(PREFIX + ".broadcast.PLAYLIST_NOT_LOADED", sent.getAction());
        assertEquals("ERROR_LOADING", sent.getStringExtra(EXTRA + "STATUS"));
        assertFalse(Audio97232_PlaylistManager.isManagerRunning(app));
    }

    @Test
    public void expandAfterACancelIsReportedOnceAsCancelled() {
        Manager manager = manager();
        // The broadcast count is taken after the cancel, so the assertion below shows the EXPAND
        // adds exactly one broadcast.
        manager.onStartCommand(new Intent(PREFIX + ".action.CANCEL"), 0, 1);
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        Audio97232_PlaylistManager.setPlaylist(new Playlist("Audio97232/list", "Audio97232/list",
                PlaylistSource.AUTOMATIC, "Audio97232", Collections.<AudioItem>emptyList()));
        // This EXPAND carries no resource ids and is answered as cancelled.
        manager.onHandleIntent(new Intent(PREFIX + ".action.EXPAND"));
        assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void remotePlaylistsExpandIntoTheirTracks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Two entries: the first has its own title, and the second is a relative path with no
        // title line.
        serve(server, "/radio.pls", "[playlist]\nNumberOfEntries=2\nFile1=http://radio/one\nTitle1=Radio One\n"
                + "File2=/two?id=2\nVersion=2\n");
        // One entry, whose title comes from its EXTINF line.
        serve(server, "/list.m3u", "#EXTM3U\n#EXTINF:-1,Night\nhttp://radio/night\n");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Row 0 is a plain track of type 0, and both remote lists are given type 2 and get
            // expanded.
            Playlist list = expand(new String[] {"song.mp3", base + "/radio.pls", base + "/list.m3u"},
                    new String[] {"0", "2", "2"});
            assertEquals(PREFIX + ".broadcast.PLAYLIST_EXPANDED", lastBroadcast().getAction());
            // One plain track, two entries from the PLS and one from the M3U make four.
            assertEquals(4, list.size());
            assertEquals("song.mp3", list.getUri(0));
            assertEquals("http://radio/one", list.getUri(1));
            assertEquals("Radio One", list.getItem(1).getTitle());
            // The relative entry is resolved against the PLS file's own host and port. With no
            // title line it takes the title of the resource row that named the PLS, Second.
            assertEquals(base + "/two?id=2", list.getUri(2));
            assertEquals("Second", list.getItem(2).getTitle());
            // The M3U entry's title comes from its EXTINF line, and the item is typed STREAM.
            assertEquals("http://radio/night", list.getUri(3));
            assertEquals("Night", list.getItem(3).getTitle());
            assertEquals(PlayerType.STREAM, list.getItem(3).getSource());
            assertEquals("Audio97232", list.getOwner());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableRemotePlaylistIsAnError() throws Exception {
        // a loopback port that nothing listens on any more
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/radio.pls";
        // Closing the socket before use leaves a loopback port where the connection is refused at
        // once instead of hanging.
        closed.close();
        expand(new String[] {url}, new String[] {"2"});
        Intent sent = lastBroadcast();
        assertEquals(PREFIX + ".broadcast.ERROR", sent.getAction());
        assertEquals("ERROR_EXPANDING", sent.getStringExtra(EXTRA + "STATUS"));
        // Besides the ERROR_EXPANDING status, the reply names the playlist it concerns.
        assertNotNull(sent.getStringExtra(EXTRA + "PLAYLIST_ID"));
    }

    private static void serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            // The declared length is the encoded byte count, so it matches exactly what is written
            // even for non-ASCII text.
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body also ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
