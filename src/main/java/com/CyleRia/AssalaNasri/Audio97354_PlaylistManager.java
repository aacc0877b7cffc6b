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
 * IntentService for its own playlist, with its own preference file and action names. It reuses the
 * same extra keys as Audio97353_PlaylistManager.
 */
public class Audio97354_PlaylistManager extends IntentService {
    private static final String PREF_FILE_NAME = "com.CyleRia.AssalaNasri.Audio97354.PlaylistManager"; // Used for the load status
    /**
     * The same value is written to shared preferences on every change, so other components can
     * read it through readStatus without holding this instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  // Used to get and set status, both in memory and on disk (in shared preferences)
    /**
     * 86400000 ms is 24 h * 60 min * 60 s * 1000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLIS = 86400000L; // One day
    private volatile PlaylistFile store;

    // The shared "black board", used for both loading and save the playlist
    private static Playlist playlist;

    // Builds the expanded playlist from the resource arrays
    private volatile PlaylistExpander expander;


    // For coordinating cancellation of the tasks (expanding and loading) by the different threads
    private volatile boolean cancelled;

    public static Playlist getPlaylist() {
        return playlist;
    }

    // This method handles the LOAD intent
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.store = new PlaylistFile();
        if (store != null) {
            try {
                long currentTime = System.currentTimeMillis();
                this.store.load(this, fileName);
                // A cancelled open returns null without changing the status, so the caller
                // records the cancellation; a failed open sets ERROR_LOADING.
                if (store.isCancelled()) return null;
                if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // Worked example: a file modified 90000000 ms ago is older than the default
                // 86400000 ms, so it counts as STALE and no playlist is read.
                long ageMillis = currentTime - store.lastModified;
                // A non-positive max age disables the check; a negative age counts as stale
                if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setPlaylist(Playlist playlist) {
        Audio97354_PlaylistManager.playlist = playlist;
    }

    // Saves the playlist; used by the SAVE action and after expanding
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, skips the write and ends in ERROR_SAVING.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store == null) return;
            try {
                store.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    // Persists the status to disk for intents to access it later
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is on disk before any broadcast that
                // follows.
                prefsEditor.commit();
                /*This takes the changes in prefsEditor and applies them to SharedPreferences and stores them. This should be called in oder to pass on changes.*/
            }
        }
    }

    // Notifies receivers of the current error status
    private void broadcastError(String fileName, String playlistID) {
        //Intent extras are used to pass information to receivers.The file name or the playlist ID should be specified when passing this event
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status already set, so callers must call setStatus before this method.
        broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
        if (playlistID != null) broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus EXPANDING_STATUS = readStatus(context);
        return EXPANDING_STATUS == PlaylistStatus.LOADING || EXPANDING_STATUS == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Names the worker thread after the service
     */
    public Audio97354_PlaylistManager() {
        super("Audio97354_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is cancelled only when no save is in progress.
        if (status != PlaylistStatus.SAVING) {
            // A save in progress is left to finish
            if (this.store != null) if (this.store.isPending() || this.store.isRunning())
                this.store.state = TaskState.CANCELLED;
        }
        // Cancel an expansion still in progress
        if (this.expander != null) if (expander.isPending() || expander.isRunning()) this.expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.action.LOAD".equals(action)) {
                String fileName;
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME"); // The file name of the playlist image (data file)
                long maxAgeMillis = intent.getLongExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked after loading as well, so a CANCEL that arrives
                    // during the read wins over a playlist that was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander
                            != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        // Broadcast the PLAYLIST_LOADED event
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This assigns the static field through the instance.
                            this.playlist = playlist; // Assign the fully populated data object to the "shared" playlist
                            // Leaves most of the work to be done main-side
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Broadcast the PLAYLIST_NOT_LOADED event
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.action.EXPAND".equals
                    (action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = Audio97354_PlaylistManager.playlist;
                Playlist playlist = null;
                if (current != null) {
                    String playlistID = current.getId();
                    // Resource ids of the arrays used to expand the playlist
                    int filesResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrsResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // Saving also needs SAVE_AFTER_EXPANDING set to true; savePlaylist rejects a
                    // null file name itself.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra
                            ("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    } else if (current != null) {
                        Resources resources = Audio97354_PlaylistManager.this.getResources();
                        // Expand or build a new playlist
                        if (resources != null) {
                            expander = new PlaylistExpander(current.getId(), current
                                    .getName());
                            if (expander != null) {
                                // Arrays of track files, titles, descriptions and track types
                                String filesArr[] = resources.getStringArray(filesResId);
                                String titlesArr[] = resources.getStringArray(titlesResId);
                                String descrsArr[] = resources.getStringArray(descrsResId);
                                String trackTypesArr[] = resources.getStringArray
                                        (trackTypesResId);
                                playlist = expander.setSource(current.getSource())
                                        .setPlayOrder(current.getPlayOrder())
                                        .setRepeatMode(current.getRepeatMode())
                                        .setOwner(current.getOwner())
                                        .addTracks(filesArr, titlesArr, descrsArr, trackTypesArr).build();
                            }
                        }
                    }
                    // The builder is cancelled from onStartCommand on another thread, so this
                    // check runs after build returns.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist != null) {
                        // The product of expansion is not saved yet (but will be saved if instructed to do so at the calling side).
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast is sent, so receivers
                            // of PLAYLIST_EXPANDED find it through getPlaylist.
                            this.playlist = playlist; // Replace this.playlist with the newly built playlist
                            // Leave the rest of the code that uses the playlist to the "main" side, i.e., the receiver of the broadcast message
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // savePlaylist then changes the status from EXPANDED to SAVING, and
                            // then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, fileName);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static shared playlist, which is the one last loaded, expanded or set.
                savePlaylist(playlist, intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * A CANCEL request takes effect at once, before the intent is queued for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97354.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread, so this flag takes effect while the
                // worker thread is still busy with an earlier intent.
                cancelled = true;
                if (this.store != null) {
                    this.store.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();/*This cancels the expansion but does not change the status to CANCELLED_EXPANDING,
                    which will be done upon completion of the task if it has been cancelled.*/
                }
                // The CANCEL intent is still passed to super, which queues it; onHandleIntent then
                // ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
