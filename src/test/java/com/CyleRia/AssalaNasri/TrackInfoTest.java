/*
 * Runs three background loaders against fake sources and records what they report. MetadataTask
 * and FileAsyncTask read tags through MediaMetadataRetriever, whose shadow returns values or
 * exceptions registered per data source. MetadataLoader fetches a stream's status page from an
 * HttpServer on a free loopback port. finish waits for the background result, then idles the main
 * looper so the callbacks fire before the asserts.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Track info: tags of a bundled or other track, and a live stream's status page. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Both callbacks append here in arrival order, so a test can check order, for example an error
     * followed by the empty status.
     */
    private final List<Object> heard = new ArrayList<>();

    private final TrackInfoCallback8 tags = metadata -> heard.add(metadata);

    private final TrackLoadListener2 status = new TrackLoadListener2() {
        @Override
        public void onTrackLoaded(TrackMetadata3 metadata) {
            heard.add(metadata);
        }

        @Override
        public void onError(String source, int code) {
            // An error is stored as "code source" so a single assertEquals checks both values.
            heard.add(code + " " + source);
        }
    };

    private void finish(AsyncTask task) throws Exception {
        // get() returns once the background work is done, but the result callback is posted to the
        // main looper, hence the idle.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledTrackTagsReachTheCallback() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio97232/silence.wav");
        // The shadow finds metadata by data source, so the key is built from the same descriptor,
        // start offset and length.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Assala");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Songs");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");

        // One descriptor, not an array: the form three screens use.
        MetadataTask task = new MetadataTask(tags);
        task.execute(afd);
        finish(task);

        TrackMetadata metadata = (TrackMetadata) heard.get(0);
        assertEquals("Assala", metadata.getArtist());
        assertEquals("Songs", metadata.getAlbum());
        assertEquals("2010", metadata.getYear());
        // A key never registered comes back as an empty string, not null.
        assertEquals("", metadata.getGenre());
    }

    @Test
    public void fileTagsReachTheCallback() throws Exception {
        // For a plain file the shadow's key is the path string itself.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Assala");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");

        FileAsyncTask task = new FileAsyncTask(tags);
        task.execute(new String[] {"/sdcard/song.mp3"});
        finish(task);

        TrackMetadata metadata = (TrackMetadata) heard.get(0);
        assertEquals("Assala", metadata.getArtist());
        assertEquals("1000", metadata.getDuration());
    }

    @Test
    public void unreadableFileGivesTheEmptyTags() throws Exception {
        // Registering an exception for the path makes the retriever throw when the task opens it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/gone.mp3"),
                new IllegalArgumentException("cannot open"));

        FileAsyncTask task = new FileAsyncTask(tags);
        task.execute(new String[] {"/sdcard/gone.mp3"});
        finish(task);

        // assertSame checks that the shared empty instance is reported, not a new empty object.
        assertSame(TrackMetadata.empty(), heard.get(0));
    }

    @Test
    public void statusPageIsParsedIntoItsFields() throws Exception {
        // Port 0 picks a free port; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers only /7.html, so a parsed result shows that the loader fetched that
        // page from the stream's host and port and dropped /;stream.mp3.
        server.createContext("/7.html", exchange -> {
            // The body lists 12 current, 1 status, 31 peak, 500 max and 9 unique listeners and 128
            // bitrate; the rest after the sixth comma is the title, commas included, with &amp;
            // decoded to &.
            byte[] page = ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                    + "12,1,31,500,9,128,Assala - Song, live &amp; more</body></html>")
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            MetadataLoader loader = new MetadataLoader(status);
            loader.execute(new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3"});
            finish(loader);
        } finally {
            server.stop(0);
        }

        TrackMetadata3 metadata = (TrackMetadata3) heard.get(0);
        // Exactly one entry shows that no error was reported along with the parsed status.
        assertEquals(1, heard.size());
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(31, metadata.getPeakListeners());
        assertEquals(500, metadata.getMaxListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Assala - Song, live & more", metadata.getSongTitle());
    }

    @Test
    public void unreachableStreamReportsItsErrorThenTheEmptyStatus() throws Exception {
        int port;
        // Binding port 0 finds a free port, and closing the socket leaves nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/";

        MetadataLoader loader = new MetadataLoader(status);
        loader.execute(url);
        finish(loader);

        // The error arrives first, followed by the shared empty status.
        assertEquals(MetadataLoader.ERROR_UNREACHABLE + " " + url, heard.get(0));
        assertSame(TrackMetadata3.empty(), heard.get(1));
    }

    @Test
    public void pageThatIsNoStatusLineReportsItsError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // This page has no comma-separated status line, so the fetch succeeds but parsing
            // fails.
            byte[] page = "<html><body>Icecast</body></html>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            MetadataLoader loader = new MetadataLoader(status);
            loader.execute(url);
            finish(loader);
        } finally {
            server.stop(0);
        }

        assertEquals(MetadataLoader.ERROR_BAD_PAGE + " " + url, heard.get(0));
        assertSame(TrackMetadata3.empty(), heard.get(1));
    }
}
