package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The {@code Audio97325_PlaylistManager} class provides methods for loading, saving, expanding and
 * managing Playlist objects in a background thread.
 */
public class Audio97325_PlaylistManager extends IntentService {


    // ----------------------------------------------------------
    //  FIELDS
    // ----------------------------------------------------------

    /** The current playlist. */
    private static Playlist currentPlaylist;

    /** The file storage task object. */
    private volatile PlaylistFile store;

    /**
    * Used for expanding a list of audio file names and titles and descriptions into a full
    * Playlist object.
    */
    private volatile PlaylistExpander expander;

    /** Set to true when the playlist manager service receives an "action.CANCEL" intent. */
    private volatile boolean cancelled;

    /** The status of the current playlist, as reported by the playlist manager. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    // ----------------------------------------------------------
    //  CONSTRUCTORS
    // ----------------------------------------------------------

    /**
    * Creates a new {@code Audio97325_PlaylistManager} object.
    */
    public Audio97325_PlaylistManager() {
        // This name is given to the IntentService worker thread, which handles queued intents one
        // at a time.
        super("Audio97325_PlaylistManager");
    }


    // ----------------------------------------------------------
    //  METHODS
    // ----------------------------------------------------------

    /**
    * Getter method that returns a reference to the playlist object managed by the playlist
    * manager.
    *
    * @return the current managed {@link Playlist} object
    */
    static Playlist getCurrentPlaylist() {
        // The field is static, so every instance shares it and it outlives a stopped service while
        // the process is alive.
        return currentPlaylist;
    }

    /**
    * Loads and returns the playlist from the given file, if it can be read, or else null.
    *
    * @param filename the name of the file to load the playlist from
    * @param maxAgeMillis the maximum allowed age of a playlist file
    * @return the playlist read from the given file
    */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Returns null when the file is missing, stale, stopped, failed or unreadable. Each case
        // except stopped or failed sets its own status; those two leave the status unchanged.
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Record the date and time from the system clock when loading begins
                long startTimeMillis = System.currentTimeMillis();
                // Load the playlist from file to buffer
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // At least some playlist data was loaded, so attempt to read it from buffer
                    long fileAge = startTimeMillis - store.lastModified;
                    // A maxAgeMillis of zero or less turns off the age check. A negative age, from
                    // a timestamp later than the start time, counts as stale. For example, with
                    // the 86400000 ms limit, a file written 25 hours earlier has an age of
                    // 90000000 ms and is STALE.
                    if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                        // FRESH is set once read returns without throwing; the returned playlist
                        // itself is not checked here.
                        playlist = store.getPlaylist(this);
                        // Signal that the playlist was read successfully
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // Signal that the playlist file contents was too old
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Signal that the playlist file was not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Signal that the playlist file cannot be loaded or read, regardless of reason
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
    * Gets the current status of the PlaylistManager service from shared preferences.
    *
    * @param context the context to retrieve the shared preferences from
    * @return the current status of the PlaylistManager service
    */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus, or the stored status is never
        // seen.
        SharedPreferences sp = context.getSharedPreferences(
            "com.CyleRia.AssalaNasri.Audio97325.PlaylistManager",
            Context.MODE_PRIVATE
        );
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not an exact
            // PlaylistStatus constant name.
            stat = PlaylistStatus.valueOf(sp.getString(
                "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return stat;
    }

    /**
    * Sets the playlist managed by the playlist manager.
    *
    * @param pl the new Playlist object
    */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
    * Serializes and saves the given playlist to the given file, if possible.
    *
    * @param playlist the playlist to save
    * @param filename the name of the file to save the playlist to
    */
    private void savePlaylist(Playlist playlist, String filename) {
        // The status is set before broadcastError because the error intent carries the current
        // status.
        if (playlist == null || filename == null || "".equals(filename)) {
            // One or more required parameters were not provided, so ...
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Signal that saving has started
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistFile(playlist);
        if (store == null) {
            // File object could not be created, so ...
            return;
        }
        try {
            // SAVED and the broadcast happen only if write returns without throwing.
            store.save(this, filename);
            // Signal that saving finished successfully
            setStatus(PlaylistStatus.SAVED);
            // Broadcast intent to other running processes
            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSavedIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(playlistSavedIntent);
        } catch (IOException e) {
            e.printStackTrace();
            // Signal that saving crashed
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
    * Sets and stores the status of the PlaylistManager service.
    *
    * @param stat the new status of the PlaylistManager
    */
    private void setStatus(PlaylistStatus stat) {
        // The field is updated first because broadcastError reads status, not the stored value.
        status = stat;
        SharedPreferences sp = getSharedPreferences(
            "com.CyleRia.AssalaNasri.Audio97325.PlaylistManager",
            Context.MODE_PRIVATE
        );
        if (sp != null) {
            SharedPreferences.Editor spEdit = sp.edit();
            if (spEdit != null) {
                spEdit.putString("STATUS", status.name());
                // commit writes synchronously, so the status is persisted before any broadcast
                // that follows.
                spEdit.commit();
            }
        }
    }

    /**
    * Broadcasts an error status intent to other running processes.
    *
    * @param filename the name of the file/resource that caused the error
    * @param playlistId an ID string for a playlist that caused the error
    */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast intent to other running processes
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.ERROR");
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reports whatever setStatus stored last, so callers set the error status before
        // calling here.
        playlistErrorIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            playlistErrorIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            playlistErrorIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(playlistErrorIntent);
    }


    // ----------------------------------------------------------
    //  STATUS CHECKS
    // ----------------------------------------------------------


    /**
    * Gets the status of the PlaylistManager service from shared preferences.
    *
    * @param context the context to retrieve the shared preferences from
    * @return true if an expanding task is currently ongoing in a PlaylistManager
    */
    static boolean isExpanding(ContextWrapper context) {
        // This reads the persisted value, so a status left by an earlier process still counts.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
    * Gets the status of the PlaylistManager service from shared preferences.
    *
    * @param context the context to retrieve the shared preferences from
    * @return true if a loading or expanding task is currently ongoing in a PlaylistManager
    */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
    }

    /**
    * Gets the status of the PlaylistManager service from shared preferences.
    *
    * @param context the context to retrieve the shared preferences from
    * @return true if a saving or expanding task is currently ongoing in a PlaylistManager
    */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = getStatus(context);
        return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
    }


    // ----------------------------------------------------------
    //  OVERRIDDEN METHODS OF SUPERCLASS: Service
    // ----------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running save is not cancelled, so a write in progress can finish while the service is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancel file storage task, unless a playlist is being saved
        if (status != PlaylistStatus.SAVING && store != null
            && (store.isPending() || store.isRunning())
        ) {
            store.state = TaskState.CANCELLED;
        }
        // Cancel playlist expansion task
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onStartCommand runs on the main thread while this method runs on the worker thread. That
        // is why a CANCEL intent can set the volatile flags while another intent is being handled
        // here.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.LOAD".equals(action)) {
                // Start loading the playlist from the given file
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours.
                long maxAgeMillis = intent.getLongExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L
                );
                final Playlist playlist;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                else {
                    // Cancellation is checked before the result, so a cancel wins even if a
                    // playlist was loaded.
                    playlist = loadPlaylist(filename, maxAgeMillis);
                }
                // Broadcast intent to other running processes
                if (cancelled || (store != null && store.isCancelled())
                    || (expander != null && expander.isCancelled())
                ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced only after a successful, uncancelled load.
                    currentPlaylist = playlist;
                    playlistLoadedIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(playlistLoadedIntent);
                }
                else {
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is whatever loadPlaylist left: NOT_FOUND, STALE,
                    // ERROR_LOADING, or still LOADING.
                    playlistNotLoadedIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoadedIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(playlistNotLoadedIntent);
                }
            }
            else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                int filesRes = 0;
                int titlesRes = 0;
                int descripsRes = 0;
                int trackTypesRes = 0;
                boolean save = false;
                String filename = "";
                // Expansion works on the shared current playlist; without one it ends with
                // ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                String sourceId = "";
                if (playlist != null) {
                    sourceId = playlist.getId();
                    // Missing resource ids default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException.
                    filesRes = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesRes = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descripsRes = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesRes = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // A null filename passes this check; saving then fails in savePlaylist with
                    // ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                    ) {
                        save = true;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String[] sourceFiles;
                final String[] sourceTitles;
                final String[] sourceDescriptions;
                final String[] sourceTypes;
                // If a cancel arrived earlier, expansion is skipped before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                }
                else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            sourceFiles = res.getStringArray(filesRes);
                            sourceTitles = res.getStringArray(titlesRes);
                            sourceDescriptions = res.getStringArray(descripsRes);
                            sourceTypes = res.getStringArray(trackTypesRes);
                            // Expand the playlist
                            playlist = expander.setSource(playlist.getSource())
                                .setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder())
                                .setOwner(playlist.getOwner()).addTracks(
                                    sourceFiles, sourceTitles, sourceDescriptions, sourceTypes
                                ).build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                }
                // Cancellation is checked first, so a cancelled expansion leaves currentPlaylist
                // unchanged.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourceId);
                }
                else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    Intent playlistExpandedIntent = new Intent();
                    playlistExpandedIntent.setAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one.
                    currentPlaylist = playlist;
                    playlistExpandedIntent.putExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
                        playlist.getId()
                    );
                    sendBroadcast(playlistExpandedIntent);
                    // Saving comes after the expanded broadcast; the status then moves to SAVING
                    // and then to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                }
                else if (!cancelled) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourceId);
                }
            }
            else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.SAVE".equals(action)) {
                // The SAVING status is stored before savePlaylist validates its arguments.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    currentPlaylist, intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.CANCEL".equals(action)) {
                // The cancel intent will be processed by onStartCommand instead
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cancelled flag is never reset in this class, so it stays set for the rest of this
        // instance's life.
        if (intent != null && "com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.CANCEL".equals(
            intent.getAction())
        ) {
            // Cancel any ongoing file storage task
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            // Cancel any ongoing playlist expansion task
            if (expander != null) {
                expander.cancel();
            }
            // Stop the playlist manager service
            stopSelf();
        }
        // super queues the intent, so CANCEL also reaches onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }


}
