/*
 * Drives the Audio97232 screen through Robolectric as a user would: it taps tracks and buttons,
 * picks options and context menu items, seeks and rotates, then checks the player state, views,
 * toasts, dialogs and started activities. ScreenHost opens the screen and supplies the
 * AudioService and AudioCacheService instances the tests assert on. Robolectric only records
 * started services, so runStartedServices hands each queued intent to the right service and idles
 * the main looper so replies reach the screen. Background work, such as tag reading and downloads,
 * is awaited with waitFor, and local HttpServer instances serve remote tracks.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Screen Audio97232 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97232Test {
    /**
     * Every track reports 90000 ms, so its total time is 90 s, shown as "1:30".
     */
    private static final int TRACK_MILLIS = 90000;

    private Application app;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Kept so rotationKeepsTheTrackAndModes can recreate the activity; screen is then pointed at
     * the new instance.
     */
    private ActivityController<Audio97232> controller;
    private Audio97232 screen;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        // The bundled tracks are silent stand-ins; the player takes each as a 1:30 track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // Building the host creates the activity and its services; the fields below only share
        // them with the tests.
        ScreenHost<Audio97232> host = new ScreenHost<>(Audio97232.class);
        this.audioService = host.audioService;
        this.cacheService = host.cacheService;
        this.controller = host.controller;
        this.screen = host.screen;
    }

    private void idle() {
        // Runs everything already posted to the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: each service the screen started gets its intent. */
    private void runStartedServices() {
        // Polls until the queue is empty, so services that a command starts join the end of the
        // queue and are handled in the same call.
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            String service = intent.getComponent().getClassName();
            if (service.equals(AudioService.class.getName())) {
                // The host's long-lived service instances get the command, so state such as the
                // playback state stays visible to the assertions.
                this.audioService.onStartCommand(intent, 0, 1);
            } else if (service.equals(AudioCacheService.class.getName()) && intent.getAction() != null) {
                // (The host also lists SetRingtoneService's bind, which starts no command.)
                this.cacheService.onStartCommand(intent, 0, 1);
            } else if (service.equals(FileDownloader.class.getName())) {
                // A fresh FileDownloader handles each intent synchronously on the test thread, so
                // a download completes before the loop moves on.
                Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(intent);
            } else if (service.equals(SetRingtoneService.class.getName())) {
                // Built with the intent, then idled so that whatever its creation posted to the
                // main looper runs before onHandleIntent is called.
                SetRingtoneService ringtone = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
                this.idle();
                ringtone.onHandleIntent(intent);
            } else if (service.equals(Audio97232_PlaylistManager.class.getName())) {
                // A fresh manager handles the intent inline on the test thread.
                Robolectric.buildService(Audio97232_PlaylistManager.class).create().get().onHandleIntent(intent);
            }
            // Idling after each intent lets the broadcasts and callbacks the command posted reach
            // the screen before the next intent is taken.
            this.idle();
        }
    }

    /** Lets the main thread take what background work posted, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 100 rounds of 20 ms, about 2 s, without failing; the caller's next
        // assertion is what reports a timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            this.idle();
        }
    }

    private void click(int id) {
        // performClick runs the screen's own listener, and any services that listener started are
        // then served.
        this.screen.findViewById(id).performClick();
        this.runStartedServices();
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    private int drawableOf(int id) {
        // Returns the resource id the ImageView's current drawable was created from, so the
        // indicator tests can compare it with R.drawable ids.
        return shadowOf(((ImageView) this.screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithItsTracks() {
        assertEquals(this.screen.getString(R.string.Audio97232_title), this.screen.getTitle());
        // Three bundled tracks; index 1 is the second in list order.
        assertEquals(3, this.screen.getListAdapter().getCount());
        assertEquals("Second song", ((AudioItem) this.screen.getListAdapter().getItem(1)).getTitle());
        assertTrue(this.screen.serviceBound);
    }

    @Test
    public void tapOnATrackPlaysIt() {
        // Position 1 is the second track, so playback starts on "Second song".
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second song", this.text(R.id.track_title));
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
        // 90000 ms is 1 min 30 s, which the screen shows as "1:30".
        assertEquals("1:30", this.text(R.id.time_total));
    }

    @Test
    public void buttonsPlayPauseStopAndMove() {
        // With no track picked yet, play starts at the first track.
        this.click(R.id.play);
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("First song", this.text(R.id.track_title));
        this.click(R.id.next);
        assertEquals("Second song", this.text(R.id.track_title));
        this.click(R.id.prev);
        assertEquals("First song", this.text(R.id.track_title));
        this.click(R.id.pause);
        assertEquals(PlaybackState.Paused, this.audioService.getState());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.play).getVisibility());
        this.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, this.audioService.getState());
        // Stopping also clears the track title.
        assertEquals("", this.text(R.id.track_title));
    }

    @Test
    public void elapsedTimeBlinksOnlyWhilePaused() {
        View time = this.screen.findViewById(R.id.time_current);
        // After 600 ms of playing the time is still shown; pausing hides it at once, and within
        // 500 ms it shows again, so it blinks only while paused.
        this.click(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, time.getVisibility());
        this.click(R.id.pause);
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        this.click(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void seekBarMovesThePlayer() {
        this.click(R.id.play);
        SeekBar seekBar = (SeekBar) this.screen.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would; 65000 ms becomes 65 s
        // on the player and "1:05" on screen.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        this.idle();
        assertEquals(65, this.audioService.getPosition() / 1000);
        assertEquals("1:05", this.text(R.id.time_current));
    }

    @Test
    public void indicatorBoxesToggleShuffleAndCycleRepeat() {
        // The shuffle box toggles shuffle, while each repeat box click moves to the next mode:
        // first ONE_TRACK, then the one drawn as ic_indicator_repeat_all.
        this.click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SHUFFLE, this.screen.playlist.getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_on, this.drawableOf(R.id.indicator_shuffle));
        assertEquals(this.screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        this.click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, this.screen.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, this.drawableOf(R.id.indicator_repeat));
        this.click(R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_all, this.drawableOf(R.id.indicator_repeat));
        assertEquals(this.screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the track's context menu, as a long press does, and picks the item of that group. */
    private void contextMenu(int position, int group) {
        // The screen fills a fresh ContextMenuBuilder through onCreateContextMenu, with an
        // AdapterContextMenuInfo that names the row, the same inputs a long press gives.
        ContextMenuBuilder menu = new ContextMenuBuilder(this.screen);
        this.screen.onCreateContextMenu(menu, this.screen.getListView(),
                new AdapterView.AdapterContextMenuInfo(null, position, position));
        // Items are matched by group id and the first match is chosen; its selection and the
        // services it starts are then run.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                this.screen.onContextItemSelected(item);
                this.runStartedServices();
                return;
            }
        }
        // Reaching here means the screen built no item of that group for this row.
        throw new AssertionError("no context menu item of group " + group);
    }

    private void menu(int id) {
        // clickMenuItem routes the id through the activity's options item handling, as a tap on
        // the menu or action bar would.
        shadowOf(this.screen).clickMenuItem(id);
        this.runStartedServices();
    }

    @Test
    public void optionsMenuSetsShuffleAndRepeat() {
        // Each menu item sets its mode directly instead of cycling, so repeat_mode_off after
        // repeat_mode_all shows ic_indicator_repeat_off.
        this.menu(R.id.shuffle_mode_on);
        assertEquals(PlayOrder.SHUFFLE, this.screen.playlist.getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_on, this.drawableOf(R.id.indicator_shuffle));
        this.menu(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, this.screen.playlist.getPlayOrder());
        this.menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, this.screen.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, this.drawableOf(R.id.indicator_repeat));
        this.menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, this.screen.playlist.getRepeatMode());
        this.menu(R.id.repeat_mode_off);
        assertEquals(R.drawable.ic_indicator_repeat_off, this.drawableOf(R.id.indicator_repeat));
    }

    @Test
    public void gotoCurrentTrackScrollsToThePlayingTrack() {
        // Before any track plays, the item only shows the no_current_track toast.
        this.menu(R.id.goto_current_track);
        assertEquals(this.screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        shadowOf(this.screen.getListView()).performItemClick(2);
        this.runStartedServices();
        // The toast record and the list selection are reset, so the second check sees only what
        // this click does.
        ShadowToast.reset();
        this.screen.getListView().setSelection(0);
        this.menu(R.id.goto_current_track);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The scroll is posted, so the selection reaches position 2 only after the looper is
        // idled.
        this.idle();
        assertEquals(2, this.screen.getListView().getSelectedItemPosition());
    }

    @Test
    public void trackInfoFromTheContextMenu() throws Exception {
        // Group 6 on row 2 asks for the third track's info.
        this.contextMenu(2, 6);
        // The tags are read in the background; the info dialog follows the progress dialog.
        this.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Third song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The third bundled song.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        // The third track has no artist, so its artist line is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void trackBecomesRingtoneNotificationAndAlarmSound() {
        // The ringtone items run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Groups 1, 2 and 3 pair by index with ringtone, notification and alarm; each default
        // starts unset and must be set once its item runs on row 1.
        int[] groups = {1, 2, 3};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < groups.length; i++) {
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(this.app, types[i]));
            this.contextMenu(1, groups[i]);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(this.app, types[i]));
        }
    }

    @Test
    public void shareProviderIsGivenTheCurrentTrack() throws Exception {
        // The provider keeps the intent in its chooser model, a class the library keeps to itself.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // The model is looked up by its history file name, so this name must match the one the
        // screen's share provider uses, or the intent found is not the screen's.
        Intent intent = (Intent) getIntent.invoke(get.invoke(null, this.screen, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // With nothing played, the current track is the first, so the text names "First song".
        assertEquals("Listening to First song", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareFromTheContextMenu() {
        // Group 4 on row 1 starts a send for the second track, recorded as the next started
        // activity.
        this.contextMenu(1, 4);
        Intent intent = shadowOf(this.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("Listening to Second song", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A playlist whose track is on the network reaches the screen as the manager loads it. */
    private void loadRemoteTrack(String url) {
        // The new playlist keeps the screen's id and name, so the screen takes it as its own; its
        // single track points at the test server.
        Audio97232_PlaylistManager.setPlaylist(new Playlist(this.screen.playlist.getId(), this.screen.playlist.getName(),
                PlaylistSource.AUTOMATIC, Audio97232.class.getName(),
                Collections.singletonList(AudioItem.fromResource(url, "Remote song", "", "0"))));
        // The screen reloads from the manager when this broadcast arrives, which happens during
        // the idle below.
        this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        this.idle();
        // Served so that any service the reload started has run before the count is checked.
        this.runStartedServices();
        assertEquals(1, this.screen.getListAdapter().getCount());
    }

    /** Selects the context menu item of a group without the host running what it starts. */
    private void selectOnly(int group) {
        // Always uses row 0, the only row in the remote playlist.
        ContextMenuBuilder menu = new ContextMenuBuilder(this.screen);
        this.screen.onCreateContextMenu(menu, this.screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                this.screen.onContextItemSelected(menu.getItem(i));
                // Returns without serving the started services, so the test decides when and how
                // each downloader intent is delivered.
                return;
            }
        }
        throw new AssertionError("no context menu item of group " + group);
    }

    private Intent nextDownloaderIntent() {
        // Takes intents off the queue until one is for FileDownloader; any intents before it are
        // dropped.
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(FileDownloader.class.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no download started");
    }

    @Test
    public void runningDownloadIsCancelledFromTheContextMenu() throws Exception {
        java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.mp3", exchange -> {
            // A length of 0 makes a chunked response with no fixed size, so the client keeps
            // reading until the exchange closes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            // Signals once the first 1 KiB has gone out, then holds the response open for up to 5
            // s until the test releases it.
            started.countDown();
            try {
                release.await(5, java.util.concurrent.TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[1024]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.mp3";
            this.loadRemoteTrack(url);
            // Group 12 queues the download intent without serving it.
            this.selectOnly(12);
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
            Intent request = this.nextDownloaderIntent();
            // onHandleIntent blocks while the server holds the response, so it runs on its own
            // thread and leaves the test thread free to cancel.
            Thread worker = new Thread(() -> downloader.onHandleIntent(request));
            worker.start();
            assertTrue(started.await(5, java.util.concurrent.TimeUnit.SECONDS));
            // The cache must report DOWNLOADING before the cancel is sent, so the cancel reaches a
            // download that is running.
            this.waitFor(() -> this.cacheService.getStatus(url) == CacheState.DOWNLOADING);

            // Group 13 queues a second downloader intent, which goes to onStartCommand with start
            // id 2 while the first is still handled on the worker.
            this.selectOnly(13);
            downloader.onStartCommand(this.nextDownloaderIntent(), 0, 2);
            // Releasing the server lets the stream end so the worker can finish; join waits at
            // most 5 s.
            release.countDown();
            worker.join(5000);
            this.idle();
            assertEquals(CacheState.CANCELLED, this.cacheService.getStatus(url));
            // A cancelled download leaves nothing cached.
            assertFalse(this.cacheService.isCached(url));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void remoteTrackIsDownloadedForOfflineAndDeleted() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] track = new byte[2048];
        server.createContext("/song.mp3", exchange -> {
            // A fixed length of 2048 bytes gives the client a complete body.
            exchange.sendResponseHeaders(200, track.length);
            exchange.getResponseBody().write(track);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
            this.loadRemoteTrack(url);

            // Group 12 on row 0 downloads the track; once the cache reports the url as cached, its
            // file path comes from the cache service.
            this.contextMenu(0, 12);
            this.waitFor(() -> this.cacheService.isCached(url));
            File file = new File(this.cacheService.getCachePath(url));
            assertTrue(file.exists());

            // Group 19 deletes the cached copy; the delete finishes off the main thread, so the
            // test waits for the file to disappear.
            this.contextMenu(0, 19);
            this.waitFor(() -> !file.exists());
            assertFalse(file.exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refreshFromTheActionBarReloadsThePlaylist() {
        Playlist before = this.screen.playlist;
        // Refresh installs a new Playlist object rather than changing the old one, and it holds
        // the same three tracks in order.
        this.menu(R.id.refresh);
        this.idle();
        assertNotSame(before, this.screen.playlist);
        assertEquals(3, this.screen.getListAdapter().getCount());
        assertEquals("First song", ((AudioItem) this.screen.getListAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        this.menu(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The about dialog's title is compared as plain text.
        assertEquals("About Assala Nasri", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void upGoesBackToTheLauncher() {
        // android.R.id.home is the action bar's up item; it starts Launcher and finishes this
        // screen.
        this.menu(android.R.id.home);
        Intent intent = shadowOf(this.screen).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), intent.getComponent().getClassName());
        assertTrue(this.screen.isFinishing());
    }

    @Test
    public void rotationKeepsTheTrackAndModes() {
        // One shuffle click turns shuffle on and one repeat click selects ONE_TRACK; these modes
        // and the playing track must all survive recreation.
        this.click(R.id.indicator_shuffle_box);
        this.click(R.id.indicator_repeat_box);
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.runStartedServices();
        String playing = this.text(R.id.track_title);

        // recreate builds a new activity instance, so the field is pointed at it before any view
        // is read.
        this.controller.recreate();
        this.screen = this.controller.get();
        this.idle();

        assertEquals(playing, this.text(R.id.track_title));
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
        assertEquals(R.drawable.ic_indicator_shuffle_on, this.drawableOf(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, this.drawableOf(R.id.indicator_repeat));
        // The restored playlist's current item is the one that was playing.
        assertEquals(playing, this.screen.playlist.getCurrentItem().getTitle());
    }
}
