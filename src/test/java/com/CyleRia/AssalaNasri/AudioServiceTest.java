/*
 * Drives AudioService on a three-track playlist built by PlaylistBuilder. The tests send the same
 * action intents a screen's buttons send and advance the main looper's clock to make time pass.
 * Each track reports 60000 ms, so idling that long plays a track to its end and lets the repeat
 * and play-order rules pick what comes next. Broadcasts are read back from the application's
 * shadow to check what the screens would be told.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService driven as a screen drives it: a built playlist, the buttons' actions, the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Duration given to every track; idling the looper by this amount ends the current track.
     */
    private static final int TRACK_MILLIS = 60000;
    /**
     * Each file gets media info in setUp, so the player can prepare it without any network access.
     */
    private static final String[] FILES = {"https://tracks.invalid/1.mp3", "https://tracks.invalid/2.mp3", "https://tracks.invalid/3.mp3"};

    private Application application;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        this.application = RuntimeEnvironment.getApplication();
        for (String file : FILES) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        }
        // Sequential order with repeat off is the starting point; tests that need other rules
        // change them before playing.
        this.playlist = new PlaylistBuilder(this.application).setName("Screen/playlist")
                .setResources(new ScreenArrays(this.application), 1, 2, 3, 4).setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner("Screen").build();
        // As a screen's connection does: bind, then hand the service the playlist.
        this.service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class).create().get()
                .onBind(new Intent("com.CyleRia.AssalaNasri.audio.action.START"))).getService();
        // The service keeps this same Playlist object, which is why tests read the current index
        // from playlist after sending actions to the service.
        this.service.setPlaylist(this.playlist);
        this.service.refresh();
    }

    @Test
    public void builtPlaylistPlaysItsFirstTrack() {
        this.send(this.service.getPlayAction(), 0);
        assertEquals(PlaybackState.Playing, this.service.getState());
        assertEquals(this.playlist.getItem(0), this.service.getCurrentItem());
        // The now-playing text is the first entry of the titles array.
        assertEquals("First", this.service.getNowPlayingText());
        assertEquals(TRACK_MILLIS, this.service.getDuration());
        // Nothing in this test set up a cached copy, and the service reports the track as
        // streaming.
        assertTrue(this.service.isStreaming());
    }

    @Test
    public void pauseAndResumeKeepThePlace() {
        this.send(this.service.getPlayAction(), 1);
        this.play(Duration.ofSeconds(5));
        this.send(this.service.getPauseAction(), -1);
        assertEquals(PlaybackState.Paused, this.service.getState());
        // The second five seconds pass while paused, so resuming finds the position still at 5000
        // ms, not 10000.
        this.play(Duration.ofSeconds(5));
        // Sending the current index resumes the same track rather than starting it over, as the
        // position check shows.
        this.send(this.service.getPlayAction(), this.playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, this.service.getState());
        assertEquals(1, this.playlist.getCurrentIndex());
        assertEquals(5000, this.service.getPosition());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // From the last index 2, next wraps to 0, and previous from 0 wraps back to 2 before
        // stepping to 1. Both wraps happen with repeat off.
        this.send(this.service.getPlayAction(), 2);
        this.send(this.service.getNextAction(), -1);
        assertEquals(0, this.playlist.getCurrentIndex());
        this.send(this.service.getPrevAction(), -1);
        assertEquals(2, this.playlist.getCurrentIndex());
        this.send(this.service.getPrevAction(), -1);
        assertEquals(1, this.playlist.getCurrentIndex());
        assertEquals(this.playlist.getItem(1), this.service.getCurrentItem());
        assertEquals(PlaybackState.Playing, this.service.getState());
    }

    @Test
    public void seekMovesThePlaceAndTellsTheScreens() {
        this.send(this.service.getPlayAction(), 0);
        // Idling after seekTo delivers the position broadcast, which carries the new place in
        // SEEK_POSITION.
        this.service.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, this.service.getPosition());
        Intent position = this.lastBroadcast("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
        assertEquals(30000, position.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0));
    }

    @Test
    public void repeatOffStopsAfterTheLastTrack() {
        this.send(this.service.getPlayAction(), 1);
        // From index 1, one track's length moves playback to 2. A second length ends the last
        // track, and with repeat off playback stops with the index left on 2.
        this.play(Duration.ofMillis(TRACK_MILLIS));
        assertEquals(2, this.playlist.getCurrentIndex());
        this.play(Duration.ofMillis(TRACK_MILLIS));
        assertEquals(PlaybackState.Stopped, this.service.getState());
        assertEquals(2, this.playlist.getCurrentIndex());
    }

    @Test
    public void repeatAllStartsOverAfterTheLastTrack() {
        // ALL_TRACKS is set on the service before play. From index 2, the end of that track wraps
        // to 0 and playback continues.
        this.service.setRepeatMode(RepeatMode.ALL_TRACKS);
        this.send(this.service.getPlayAction(), 2);
        this.play(Duration.ofMillis(TRACK_MILLIS));
        assertEquals(0, this.playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, this.service.getState());
    }

    @Test
    public void repeatOnePlaysTheTrackAgain() {
        // With ONE_TRACK, the end of track 1 restarts it at position 0 instead of moving on.
        this.service.setRepeatMode(RepeatMode.ONE_TRACK);
        this.send(this.service.getPlayAction(), 1);
        this.play(Duration.ofMillis(TRACK_MILLIS));
        assertEquals(1, this.playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, this.service.getState());
        assertEquals(0, this.service.getPosition());
    }

    @Test
    public void shuffleOrderPlaysEveryTrackOnceFromTheCurrentOne() {
        // The current index is set before shuffle so that the shuffled order starts from track 1.
        // The loop then records indices until playback stops, which with repeat off comes after
        // the last track.
        this.playlist.setCurrentIndex(1);
        this.playlist.setPlayOrder(PlayOrder.SHUFFLE);
        this.playlist.shuffle();
        this.send(this.service.getPlayAction(), 1);
        List<Integer> played = new ArrayList<Integer>();
        while (this.service.isPlaying()) {
            played.add(this.playlist.getCurrentIndex());
            this.play(Duration.ofMillis(TRACK_MILLIS));
        }
        assertEquals(3, played.size());
        assertEquals(Integer.valueOf(1), played.get(0));
        // Three tracks in all, the first being 1 with both 0 and 2 present, means every track
        // played exactly once.
        assertTrue(played.contains(0) && played.contains(2));
    }

    @Test
    public void screenReceiverReadsTheState() {
        // The filter a screen registers in onStart.
        IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
        filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        final List<PlaybackState> states = new ArrayList<PlaybackState>();
        final List<String> texts = new ArrayList<String>();
        this.application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Anything that is not a state change is a now-playing text, the only other action
                // in the filter.
                if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                    // The state extra holds the enum constant's name, read back with valueOf.
                    states.add(PlaybackState.valueOf(intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE")));
                } else {
                    texts.add(intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT"));
                }
            }
        }, filter);
        this.send(this.service.getPlayAction(), 0);
        this.send(this.service.getPauseAction(), -1);
        this.send(this.service.getStopAction(), -1);
        // Play yields Preparing and then Playing, and pause and stop add one state each, so
        // exactly four states arrive in this order.
        assertEquals(java.util.Arrays.asList(PlaybackState.Preparing, PlaybackState.Playing, PlaybackState.Paused,
                PlaybackState.Stopped), states);
        // Only the last text is checked, because how many text broadcasts play sends is not fixed
        // by the test.
        assertEquals("First", texts.get(texts.size() - 1));
    }

    @Test
    public void unplayableTrackReportsTheError() {
        // Setting the second track's data source throws IOException, so playing index 1 fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FILES[1]), new java.io.IOException("gone"));
        this.send(this.service.getPlayAction(), 1);
        // A failed start ends in Stopped, and the message is the unable-to-play string formatted
        // with that track's title.
        assertEquals(PlaybackState.Stopped, this.service.getState());
        Intent error = this.lastBroadcast("com.CyleRia.AssalaNasri.broadcast.ERROR");
        assertEquals(this.application.getString(R.string.audio_service_unable_to_play, "Second"),
                error.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE"));
    }

    @Test
    public void trackSurvivesSavedState() {
        android.os.Bundle state = new android.os.Bundle();
        // The third item travels through a Bundle and a Parcel the way saved instance state does,
        // and is read back with AudioItem's class loader.
        state.putParcelable("GettingTrackInfo", this.playlist.getItem(2));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.os.Bundle restored = parcel.readBundle(AudioItem.class.getClassLoader());
        AudioItem item = (AudioItem) restored.getParcelable("GettingTrackInfo");
        // The rebuilt item is a new object, so it is compared with isSameAs and its fields are
        // checked one by one.
        assertTrue(item.isSameAs(this.playlist.getItem(2)));
        assertEquals("Third", item.getTitle());
        assertTrue(item.isCacheable());
    }

    // Sends an action as a screen's button does and lets the main thread run.
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, this.application, AudioService.class);
        // A negative index leaves TRACK_INDEX out; pause, stop, next and previous are all sent
        // that way.
        if (trackIndex >= 0) {
            intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", trackIndex);
        }
        intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
        // onStartCommand is called directly with start id 1, and idling then lets posted state
        // changes and broadcasts happen before the test asserts.
        this.service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(Duration duration) {
        // idleFor moves the looper's clock forward, so the fake player's position and end-of-track
        // events advance with it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(this.application).getBroadcastIntents();
        // Walks backwards so the newest matching broadcast wins, and fails the test rather than
        // returning null when none matches.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }

    // A screen's resource arrays: files, titles, descriptions and track types under ids 1 to 4.
    private static final class ScreenArrays extends ContextWrapper {
        private final Resources resources;

        ScreenArrays(Context base) {
            super(base);
            // The replacement reuses the real assets, metrics and configuration, so only
            // getStringArray behaves differently.
            Resources real = base.getResources();
            this.resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    switch (id) {
                        case 1:
                            return FILES;
                        case 2:
                            return new String[] {"First", "Second", "Third"};
                        case 3:
                            return new String[] {"", "", ""};
                        default:
                            // Every id outside 1 to 3, including 4, gets three "0" entries.
                            return new String[] {"0", "0", "0"};
                    }
                }
            };
        }

        @Override
        public Resources getResources() {
            // The wrapper is what setResources receives, and this override is how the arrays above
            // are handed out.
            return this.resources;
        }
    }
}
