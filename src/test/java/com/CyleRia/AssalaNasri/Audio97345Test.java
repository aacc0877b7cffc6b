/*
 * Tests the Audio97345 screen, with ScreenHost running its audio and cache services: tapping and
 * pausing a track, showing its tags in the info dialog, and cancelling a download. The download
 * test serves a slow file from a local HTTP server gated by two latches and swaps in a one-item
 * playlist. It then starts and cancels the download from the context menu. It drives
 * FileDownloader itself, because nothing started from the menu is run by the host. It checks that
 * the cache service ends with CANCELLED and nothing cached.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Screen Audio97345 as the launcher opens it, with the host running AudioService and AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97345Test {
    private Application app;
    private AudioService audioService;
    private Audio97345 screen;
    private ScreenHost<Audio97345> host;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97345.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysATrackAndPauseBlinksTheTime() {
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("New favourite", this.text(R.id.track_title));
        assertEquals("1:30", this.text(R.id.time_total));
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());

        this.screen.findViewById(R.id.pause).performClick();
        this.host.runStartedServices();
        View time = this.screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        // Pausing hides the elapsed time at once, and 500 ms of main-looper time brings it back:
        // one blink phase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void trackInfoShowsTheTrackTags() throws Exception {
        // The screen opens its own descriptor of the asset: tags are looked up by the asset's offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // With the transform, this source is keyed by the asset's start offset, so the year tag
        // matches the descriptor the screen opens itself.
        AssetFileDescriptor afd = this.app.getAssets().openFd("Audio97345/track1.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");

        ContextMenuBuilder menu = new ContextMenuBuilder(this.screen);
        this.screen.onCreateContextMenu(menu, this.screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        this.screen.onContextItemSelected(menu.getItem(0));
        // Up to 100 rounds of 20 ms, each idling the main looper, until the latest dialog holds
        // title_text. A dialog must already exist on the first pass.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Old favourite", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("2010", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        assertEquals("An old favourite song.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    /** Selects the first track's context menu item of a group; the host runs none of what it starts. */
    private void select(int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this.screen);
        this.screen.onCreateContextMenu(menu, this.screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        // The menu is always built for row 0, and only the first item of the wanted group is
        // selected.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                this.screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no context menu item of group " + group);
    }

    private Intent nextDownloaderIntent() {
        // Each call removes the intent from the shadow application's queue, so intents for other
        // services that come before the first FileDownloader one are dropped.
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(FileDownloader.class.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no download started");
    }

    @Test
    public void runningDownloadIsCancelledFromTheContextMenu() throws Exception {
        // started opens once the server has flushed the first 1024 bytes, so the download is under
        // way; release lets the handler write a second chunk and close.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.mp3", exchange -> {
            // A response length of 0 makes the server send a chunked body of no fixed size, so the
            // client keeps reading until the exchange closes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[1024]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.mp3";
            // The replacement keeps the screen playlist's id and name and holds one remote item at
            // the server URL. The broadcast makes the screen load it, and idling delivers the
            // broadcast.
            Audio97345_PlaylistManager.setCurrentPlaylist(new Playlist(this.screen.playlist.getId(),
                    this.screen.playlist.getName(), PlaylistSource.AUTOMATIC, Audio97345.class.getName(),
                    Collections.singletonList(AudioItem.fromResource(url, "Remote song", "", "0"))));
            this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_LOADED"));
            shadowOf(Looper.getMainLooper()).idle();
            // Group 12 must queue a FileDownloader intent, which nextDownloaderIntent then pulls
            // out.
            this.select(12);
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
            Intent request = this.nextDownloaderIntent();
            // onHandleIntent blocks on the slow response, so it runs on its own thread while this
            // one goes on to cancel.
            Thread worker = new Thread(() -> downloader.onHandleIntent(request));
            worker.start();
            assertTrue(started.await(5, TimeUnit.SECONDS));
            // The cancel is sent only after the cache service reports DOWNLOADING, polled for up
            // to 100 rounds of 20 ms.
            for (int i = 0; i < 100 && this.host.cacheService.getStatus(url) != CacheState.DOWNLOADING; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            this.select(13);
            // Any FileDownloader intent that group 13 queued goes straight to onStartCommand on
            // this thread, while the worker is still inside onHandleIntent.
            for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(FileDownloader.class.getName())) {
                    downloader.onStartCommand(intent, 0, 2);
                }
            }
            // Only now may the server send its second chunk, so the worker gets more data after
            // the cancel. join waits at most five seconds.
            release.countDown();
            worker.join(5000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CacheState.CANCELLED, this.host.cacheService.getStatus(url));
            assertFalse(this.host.cacheService.isCached(url));
        } finally {
            server.stop(0);
        }
    }
}
