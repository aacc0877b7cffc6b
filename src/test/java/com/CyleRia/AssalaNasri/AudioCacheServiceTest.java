/*
 * Exercises AudioCacheService end to end against a loopback HttpServer. A download request starts
 * FileDownloader, whose work the test runs by hand, and results come back as broadcasts that the
 * test waits for by idling the main looper. Two latches hold the slow track's response open
 * part-way through its body, so a cancel can land while bytes are still arriving. Save and load
 * follow the same pattern through AudioCacheSaver and AudioCacheLoader. A cached file is also
 * played through AudioService to show that the local copy is used.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The offline cache as the screens drive it, with tracks served from a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Fixed body served for the track path, compared byte for byte with the file the cache writes.
     */
    private static final byte[] TRACK = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4};

    /**
     * slowStarted opens once the slow handler has sent its first 1024 bytes, and slowRelease lets
     * it send the second block. tearDown also counts slowRelease down, so a handler still waiting
     * is let go instead of sitting out its five-second timeout.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Application app;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A response length of 0 means chunked transfer with no declared size, so the client
            // can read the first block while the rest is still pending.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[1024]);
            body.flush();
            slowStarted.countDown();
            try {
                // Waits at most five seconds, and the second block is written even after a
                // timeout. A failed write is ignored so the exchange is still closed.
                slowRelease.await(5, TimeUnit.SECONDS);
                body.write(new byte[1024]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Built through Robolectric's controller, so onCreate has already run before any test
        // calls the service.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        slowRelease.countDown();
        server.stop(0);
    }

    /** The next service the code started, as Android hands it over: through a Parcel. */
    private Intent nextStarted(Class<?> type) {
        // getNextStartedService consumes the queue in order, so each call takes the next intent
        // the code started.
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails at once if the next started service is not the expected class, so the order in
        // which the code starts services matters.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing the intent out and rebuilding it from the Parcel means the receiver gets an
        // object built from bytes, not the sender's own instance.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this loader the app's own Parcelable extras could not be read back from the
        // rebuilt Bundle.
        delivered.setExtrasClassLoader(getClass().getClassLoader());
        return delivered;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Keeps the last match among every broadcast sent so far, so an earlier broadcast with the
        // same action also counts. The result is null when nothing matched.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** Lets the main thread deliver what the workers posted until the broadcast arrives. */
    private Intent awaitBroadcast(String action) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds in all. If the broadcast never comes, the
        // null result makes the caller's assertion or dereference fail.
        for (int i = 0; i < 100 && lastBroadcast(action) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop, so anything posted alongside the broadcast runs before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return lastBroadcast(action);
    }

    /**
     * A fresh FileDownloader on every call. Tests call its onHandleIntent themselves, either on
     * the test thread or on a thread they start.
     */
    private FileDownloader downloader() {
        return Robolectric.buildService(FileDownloader.class).create().get();
    }

    @Test
    public void downloadedTrackIsReportedCachedWithItsPath() throws Exception {
        String uri = base + "/track.mp3";
        // The third argument comes back as EXTRA_AUTOPLAY in the downloaded broadcast, where it is
        // asserted true below.
        assertTrue(service.download(uri, false, true));
        downloader().onHandleIntent(nextStarted(FileDownloader.class));

        Intent done = awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_DOWNLOADED);
        // The path is read after the broadcast and must equal the EXTRA_TO_PATH the broadcast
        // carried.
        String path = service.getCachePath(uri);
        assertEquals(uri, done.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertEquals(path, done.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.getItem(uri).getState());
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        // Removes the cached copy so it cannot carry over into a later test.
        new File(path).delete();
    }

    @Test
    public void downloadedTrackPlaysFromItsCachedCopy() throws Exception {
        String uri = base + "/track.mp3";
        service.download(uri, false, false);
        downloader().onHandleIntent(nextStarted(FileDownloader.class));
        awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_DOWNLOADED);
        String path = service.getCachePath(uri);
        // Media info is registered only for the cached path, not for the uri itself. The player's
        // later state and isStreaming show that the local file was opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Any bind to AudioCacheService returns this same instance's binder, so the player sees
        // the entry downloaded above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), service.onBind(null));

        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        // Idling runs whatever AudioService queued while it was being created, before the playlist
        // is set.
        shadowOf(Looper.getMainLooper()).idle();
        player.setPlaylist(new Playlist("Screen/playlist", "Screen", PlaylistSource.AUTOMATIC, "Screen",
                java.util.Collections.singletonList(new AudioItem(uri, "Track", "", PlayerType.FILE, false, true))));
        // The same play action and TRACK_INDEX extra a screen's button sends, here index 0 of a
        // one-item playlist.
        player.onStartCommand(new Intent(player.getPlayAction()).putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlaybackState.Playing, player.getState());
        assertFalse(player.isStreaming());
        new File(path).delete();
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        String uri = base + "/track.mp3";
        // This test skips the downloader. It writes the bytes to a path from createTempPath and
        // marks the entry downloaded, so only the delete path is exercised.
        File dir = new File(service.getCacheFolder());
        dir.mkdirs();
        File file = new File(service.createTempPath(uri));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TRACK);
        }
        service.setFilePath(uri, file.getPath());
        service.setDownloaded(uri, true);

        service.onStartCommand(new Intent(AudioCacheService.AUDIO_CACHE_DELETE_ACTION)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, uri), 0, 1);

        Intent deleted = awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_DELETED);
        assertEquals(uri, deleted.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // After a delete the entry still exists with status READY, but isCached is false.
        assertEquals(CacheState.READY, service.getStatus(uri));
    }

    @Test
    public void cacheMapComesBackAfterSaveAndLoad() throws Exception {
        String uri = base + "/track.mp3";
        // The path is only recorded and no file is written, so the round trip carries the map
        // alone.
        service.setFilePath(uri, "/cache/track");
        service.setDownloaded(uri, true);
        // Priority 3 with DOWNLOADED; after the load only the status and path are asserted.
        service.setPriorityStatus(uri, 3, CacheState.DOWNLOADED);
        // Saving is handed to AudioCacheSaver as a started service, which the next lines run by
        // hand with this filename.
        service.onStartCommand(new Intent(AudioCacheService.AUDIO_CACHE_SAVE_ACTION)
                .putExtra(AudioCacheService.EXTRA_FILENAME, "Audio97232_cache.dat"), 0, 1);
        Robolectric.buildService(AudioCacheSaver.class).create().get()
                .onHandleIntent(nextStarted(AudioCacheSaver.class));
        assertEquals("Audio97232_cache.dat", awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_SAVED)
                .getStringExtra(AudioCacheService.EXTRA_FILENAME));

        // A second instance starts without the entry, so what it holds after loading must come
        // from the saved file.
        AudioCacheService later = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(later.contains(uri));
        // requestLoad likewise starts AudioCacheLoader, which is run by hand below; state is
        // checked only after the loaded broadcast.
        later.requestLoad("Audio97232_cache.dat");
        Robolectric.buildService(AudioCacheLoader.class).create().get()
                .onHandleIntent(nextStarted(AudioCacheLoader.class));
        awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_LOADED);

        assertTrue(later.isCached(uri));
        assertEquals("/cache/track", later.getCachePath(uri));
        assertEquals(CacheState.DOWNLOADED, later.getStatus(uri));
    }

    @Test
    public void failedDownloadReportsItsError() throws Exception {
        // No context is registered for this path, so the loopback server answers 404, and the
        // error message must mention that code.
        String uri = base + "/missing.mp3";
        assertTrue(service.download(uri, false, false));
        // Taken before the download runs, so the test can later check that no file was left at
        // this path.
        String path = service.getCachePath(uri);
        downloader().onHandleIntent(nextStarted(FileDownloader.class));

        Intent error = awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_ERROR);
        // The error broadcast names the uri under EXTRA_FILE, while the downloaded and deleted
        // broadcasts use EXTRA_FROM_URI.
        assertEquals(uri, error.getStringExtra(AudioCacheService.EXTRA_FILE));
        assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("404"));
        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(path).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String uri = base + "/slow.mp3";
        assertTrue(service.download(uri, false, false));
        String path = service.getCachePath(uri);
        FileDownloader downloader = downloader();
        // The start intent is taken before the worker runs, because the cancel below queues a
        // second one behind it.
        Intent request = nextStarted(FileDownloader.class);
        // The download runs on its own thread because the slow response blocks until slowRelease,
        // and the test thread must stay free to count that latch down.
        Thread worker = new Thread(() -> downloader.onHandleIntent(request));
        worker.start();
        // Waits first for the server's first block and then for the downloading broadcast, so the
        // cancel cannot land before the transfer has begun.
        assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
        awaitBroadcast(AudioCacheService.AUDIO_CACHE_BROADCAST_DOWNLOADING);
        assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

        // cancelDownload starts FileDownloader again. Delivering that intent through
        // onStartCommand while onHandleIntent is still running on the worker is how the cancel
        // reaches the live download.
        service.cancelDownload(uri);
        downloader.onStartCommand(nextStarted(FileDownloader.class), 0, 2);
        // Lets the server finish its response, then waits up to five seconds for the worker to
        // end.
        slowRelease.countDown();
        worker.join(5000);

        // Runs whatever the worker posted on its way out before the final state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheState.CANCELLED, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(path).exists());
    }
}
