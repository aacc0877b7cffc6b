/*
 * Holds one MediaPlayer at a time and drives it through Stopped, Preparing, Playing and Paused,
 * mirroring each change into the playlist and a STATE_CHANGED broadcast. Commands arrive as start
 * intents whose actions call play, pause, stop, next or previous; startCurrentTrack builds a fresh
 * player, and the MediaPlayer callbacks act only when they come from the player still held, so a
 * replaced player's late events are ignored. Non-bundled tracks play from a downloaded copy when
 * the bound AudioCacheService has one.
 */
package com.CyleRia.AssalaNasri;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current track of a screen's playlist with MediaPlayer: a bundled track through its
 * asset file descriptor, any other track from its URL. Screens bind to it through ServiceBinder
 * and send it the actions below; it applies the playlist's play order and repeat mode when a
 * track ends, and broadcasts its state, position, track, now-playing text and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
    static final String ACTION_START = "com.CyleRia.AssalaNasri.audio.action.START";
    static final String ACTION_PLAY = "com.CyleRia.AssalaNasri.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.CyleRia.AssalaNasri.audio.action.PAUSE";
    static final String ACTION_STOP = "com.CyleRia.AssalaNasri.audio.action.STOP";
    static final String ACTION_NEXT = "com.CyleRia.AssalaNasri.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.CyleRia.AssalaNasri.audio.action.PREVIOUS";

    static final String BROADCAST_STATE_CHANGED = "com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.broadcast.ERROR";

    static final String EXTRA_STATE = "com.CyleRia.AssalaNasri.extra.STATE";
    static final String EXTRA_PLAYER_TYPE = "com.CyleRia.AssalaNasri.extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_POSITION = "com.CyleRia.AssalaNasri.extra.SEEK_POSITION";
    static final String EXTRA_TRACK_INDEX = "com.CyleRia.AssalaNasri.extra.TRACK_INDEX";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE";
    static final String EXTRA_AUTOPLAY = "com.CyleRia.AssalaNasri.extra.AUTOPLAY";

    /**
     * Created with the service on the main thread, so the ticker runs there alongside the player
     * callbacks.
     */
    private final Handler handler = new Handler();
    // While a track plays, its position is broadcast once a second.
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops by not reposting itself once the state leaves Playing.
            if (AudioService.this.state == PlaybackState.Playing) {
                AudioService.this.broadcastPosition();
                AudioService.this.handler.postDelayed(this, 1000L);
            }
        }
    };

    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Used only while no playlist is set; once one is, getRepeatMode reads the playlist's mode.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * Echoed in every STATE_CHANGED broadcast; each start intent may replace it, and one without
     * the extra keeps the last value.
     */
    private int playerType;
    private boolean autoPlay;
    /**
     * True only for a non-bundled track played from an http or https URL because no cached copy
     * was found.
     */
    private boolean streaming;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
            if (ACTION_START.equals(action)) {
                // START only records autoplay; it loads and plays nothing.
                this.autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, this.autoPlay);
            } else if (ACTION_PLAY.equals(action)) {
                // Without a TRACK_INDEX extra the playlist's current track is played, or index 0
                // when there is no playlist, which play then rejects.
                this.play(intent.getIntExtra(EXTRA_TRACK_INDEX,
                        this.playlist != null ? this.playlist.getCurrentIndex() : 0));
            } else if (ACTION_PAUSE.equals(action)) {
                this.pause();
            } else if (ACTION_STOP.equals(action)) {
                this.stop();
            } else if (ACTION_NEXT.equals(action)) {
                this.next();
            } else if (ACTION_PREVIOUS.equals(action)) {
                this.previous();
            }
        }
        // Not restarted after its process is killed unless start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound for the service's whole life so cachedCopyOf can reach the cache; until the
        // connection arrives, tracks play from their URLs.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Unbinds, stops the ticker and frees the player; the ticker is removed directly because
        // setState is not called here.
        this.unbindService(this.cacheConnection);
        this.handler.removeCallbacks(this.positionTicker);
        this.releasePlayer();
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    Playlist getPlaylist() {
        return this.playlist;
    }

    /** The playlist to play from; the track playing now goes on until the screen asks otherwise. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the screens up to date after they handed over a playlist: the playlist takes the
     * service's state and the now-playing text is broadcast again.
     */
    void refresh() {
        if (this.playlist != null) {
            this.playlist.setPlaybackState(this.state);
        }
        this.broadcastNowPlayingText();
    }

    /**
     * Makes index the playlist's current track while nothing is loaded, so a screen that binds
     * brings back the track it showed; a track already in the player stays current.
     */
    void selectTrack(int index) {
        // Ignored while a track is preparing, playing or paused, and for an index outside the
        // playlist.
        if (this.playlist != null && this.state == PlaybackState.Stopped && this.playlist.isValidIndex(index)) {
            this.playlist.setCurrentIndex(index);
        }
    }

    PlaybackState getState() {
        return this.state;
    }

    boolean isPlaying() {
        return this.state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return this.state == PlaybackState.Paused;
    }

    boolean isPreparing() {
        return this.state == PlaybackState.Preparing;
    }

    boolean isStopped() {
        return this.state == PlaybackState.Stopped;
    }

    /** A track is loaded in the player (preparing, playing or paused). */
    boolean hasTrack() {
        // A Stopped service reports no track even though currentItem still holds the last one.
        return this.state != PlaybackState.Stopped && this.currentItem != null;
    }

    /** The track loaded in the player, or the last one it played. */
    AudioItem getCurrentItem() {
        return this.currentItem;
    }

    /** The current track is played from the network rather than from a file on the device. */
    boolean isStreaming() {
        return this.streaming;
    }

    /** The title shown for the current track, empty when there is none. */
    String getNowPlayingText() {
        return this.nowPlayingText;
    }

    /** Whether a screen that binds should start the first track by itself (START's AUTOPLAY). */
    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The service waits for a screen to start playing: autoplay is on and nothing plays. */
    boolean isIdle() {
        return this.autoPlay && this.state == PlaybackState.Stopped;
    }

    PlayOrder getPlayOrder() {
        return this.playlist != null ? this.playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    RepeatMode getRepeatMode() {
        return this.playlist != null ? this.playlist.getRepeatMode() : this.repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
    }

    /** The position in the current track in milliseconds, -1 when no track is loaded. */
    int getPosition() {
        // isLoaded is false while preparing, so position, duration and seek all wait until the
        // track is prepared.
        return this.isLoaded() ? this.player.getCurrentPosition() : -1;
    }

    /** The length of the current track in milliseconds, -1 when not known. */
    int getDuration() {
        return this.isLoaded() ? this.player.getDuration() : -1;
    }

    /** Moves the current track to millis; the screens hear the new position once the player is there. */
    void seekTo(int millis) {
        if (this.isLoaded()) {
            this.player.seekTo(millis);
        }
    }

    /**
     * Plays the playlist's track at index: a paused current track resumes, a playing one goes
     * on, any other track starts from its beginning.
     */
    private void play(int index) {
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return;
        }
        // The item is compared by reference, so a screen that hands over a new playlist with a
        // different item at the same index restarts that track instead of resuming.
        if (this.isLoaded() && this.playlist.isCurrentIndex(index) && this.playlist.getItem(index) == this.currentItem) {
            if (this.state == PlaybackState.Paused) {
                this.player.start();
                // Resuming skips preparing: the same player goes on from its paused position and
                // setState restarts the ticker.
                this.setState(PlaybackState.Playing);
            }
            return;
        }
        // Every other case, including a track still preparing, starts loading from scratch.
        this.playlist.setCurrentIndex(index);
        this.startCurrentTrack();
    }

    private void pause() {
        if (this.state == PlaybackState.Playing) {
            this.player.pause();
            this.setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        this.releasePlayer();
        this.setState(PlaybackState.Stopped);
    }

    private void next() {
        // next returns false when the playlist gives no further track for a manual skip; nothing
        // changes then.
        if (this.playlist != null && this.playlist.next(AdvanceReason.MANUAL)) {
            this.startCurrentTrack();
        }
    }

    private void previous() {
        // An empty playlist is left alone; otherwise previous moves the index before the track
        // starts.
        if (this.playlist != null && this.playlist.size() > 0) {
            this.playlist.previous();
            this.startCurrentTrack();
        }
    }

    // Loads the playlist's current track into a new player and prepares it; onPrepared starts it.
    private void startCurrentTrack() {
        // Releasing first drops the old player, whose late callbacks then fail the identity
        // checks.
        this.releasePlayer();
        AudioItem item = this.playlist.getCurrentItem();
        this.currentItem = item;
        // A null current item clears the text and ends in Stopped without building a player.
        this.nowPlayingText = item != null ? item.getTitle() : "";
        // Track and text are broadcast before loading, so the screens show the new track even when
        // it then fails to load.
        this.sendBroadcast(this.broadcast(BROADCAST_TRACK_CHANGED)
                .putExtra(EXTRA_TRACK_INDEX, this.playlist.getCurrentIndex()));
        this.broadcastNowPlayingText();
        if (item == null) {
            this.setState(PlaybackState.Stopped);
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        try {
            if (item.isAsset()) {
                // A bundled track is looked up as folder/name in the app's assets.
                AssetFileDescriptor descriptor = this.getAssets().openFd(this.playlist.getFolder() + "/" + item.getUrl());
                try {
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } finally {
                    // Closed as soon as setDataSource has taken the descriptor.
                    descriptor.close();
                }
                this.streaming = false;
            } else {
                String copy = this.cachedCopyOf(item);
                mediaPlayer.setDataSource(copy != null ? copy : item.getUrl());
                this.streaming = copy == null && item.getUrl().startsWith("http");
            }
        } catch (IOException | IllegalArgumentException e) {
            // The new player was never stored, so it is released here and the state never refers
            // to it.
            mediaPlayer.release();
            this.fail(item);
            return;
        }
        // Stored before prepareAsync, so onPrepared recognizes it as the current player.
        this.player = mediaPlayer;
        this.setState(PlaybackState.Preparing);
        // Preparing runs asynchronously; until onPrepared the state is Preparing and pause does
        // nothing.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            mediaPlayer.start();
            this.setState(PlaybackState.Playing);
        }
    }

    /** A track ended: the playlist picks the next one by its order and repeat mode, or playing stops. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            if (this.playlist != null && this.playlist.next(AdvanceReason.TRACK_ENDED)) {
                this.startCurrentTrack();
            } else {
                // No next track: stop releases the player and reports Stopped.
                this.stop();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            this.broadcastPosition();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer == this.player) {
            this.fail(this.currentItem);
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    /**
     * Only reached with a non-null item: startCurrentTrack returns earlier for null, and onError
     * acts only while its player is current, whose item was set before it.
     */
    private void fail(AudioItem item) {
        this.releasePlayer();
        this.setState(PlaybackState.Stopped);
        this.sendBroadcast(this.broadcast(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE,
                this.getString(R.string.audio_service_unable_to_play, item.getTitle())));
    }

    // The player holds a prepared track.
    private boolean isLoaded() {
        // Preparing is excluded because position, duration and seeking are asked of the player
        // only once it is prepared.
        return this.player != null && (this.state == PlaybackState.Playing || this.state == PlaybackState.Paused);
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (this.playlist != null) {
            this.playlist.setPlaybackState(state);
        }
        // Every change is broadcast with the player type from the last start intent.
        this.sendBroadcast(this.broadcast(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, this.playerType));
        // Any pending tick is removed first, so at most one ticker is queued; a new one is posted
        // only on entering Playing.
        this.handler.removeCallbacks(this.positionTicker);
        if (state == PlaybackState.Playing) {
            this.handler.postDelayed(this.positionTicker, 1000L);
        }
    }

    private void broadcastPosition() {
        // While preparing or stopped the position sent is -1.
        this.sendBroadcast(this.broadcast(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, this.getPosition()));
    }

    private void broadcastNowPlayingText() {
        this.sendBroadcast(this.broadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, this.nowPlayingText));
    }

    private Intent broadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    // The cache service that holds the screens' downloads; bound while this service lives.
    private AudioCacheService cacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another kind leaves cacheService null, and tracks then play from their
            // URLs.
            if (binder instanceof ServiceBinder) {
                AudioService.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AudioService.this.cacheService = null;
        }
    };

    /** The downloaded copy of a track, played instead of its URL; null while there is none. */
    private String cachedCopyOf(AudioItem item) {
        if (this.cacheService == null || !this.cacheService.isCached(item.getUrl())) {
            return null;
        }
        String path = this.cacheService.getCachePath(item.getUrl());
        // A path the cache still records but whose file is gone falls back to the URL.
        return new File(path).exists() ? path : null;
    }
}
