package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a playlist description file and expands it into a Playlist object.
 * 
 * @see PlaylistExpander
 * @see PlaylistFile
 * 
 */
public class Audio97362_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in onStartCommand
     * and onDestroy, so every cross-thread field here is volatile.
     */
    volatile private PlaylistFile playlistFile;
    volatile private PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so once set, every later LOAD or EXPAND
     * handled by this instance reports a cancelled status.
     */
    volatile private boolean cancelled;
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and separate from the other manager class's playlist. It lives as long as the
     * process.
     */
    private static Playlist currentPlaylist;

    public Audio97362_PlaylistManager() {
        super("Audio97362_PlaylistManager");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {

        // The system may redeliver a null intent after a restart, so null intents are ignored.
        if (workIntent != null) {
            final String action = workIntent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = workIntent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before
                // it is widened to long.
                final long maxAgeMillisecs = workIntent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000 /* 24 hours */);
                // An empty or missing filename fails before any file access, so playlistFile keeps
                // its previous value.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist fetchedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading returns. A cancelled load is reported
                    // as CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // Success at this point is PlaylistStatus == FRESH and
                        // fetchedPlaylist != null
                        if (fetchedPlaylist != null) {
                            Playlist p = fetchedPlaylist;
                            if (p != null) {
                                // Notify listeners that a newly loaded
                                // playlist is available
                                Intent intent = new Intent();
                                intent.setAction("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is assigned before the broadcast, so receivers
                                // calling getCurrentPlaylist() see the new playlist.
                                currentPlaylist = p;
                                intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent);
                            }
                        } else { // notify listeners that the playlist
                                 // couldn't be loaded
                            Intent i = new Intent();
                            i.setAction("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here status tells STALE, NOT_FOUND and ERROR_LOADING apart, because
                            // loadPlaylist returns null for all three.
                            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.action.EXPAND".equals(action)) { // If the last playlist
                                                       // loaded before this
                                                       // task was started is
                                                       // still in memory, then
                                                       // we expand it
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever a previous LOAD or setCurrentPlaylist left in memory.
                // It reads no file itself.
                Playlist p = currentPlaylist;
                if (p != null) {
                    Playlist expandedPlaylist = null;
                    String playlistId = p.getId();
                    // Optionally saves the expanded version (if saveOption == TRUE)
                    final int filesResId = workIntent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int trackTitlesResId = workIntent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int trackDescriptionsResId = workIntent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = workIntent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = workIntent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so the save is attempted, and savePlaylist
                    // then reports ERROR_SAVING.
                    final boolean saveOption = (("".equals(filename) == false) && workIntent
                            .getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // The cancelled flag is checked once before expanding. Cancellation during
                    // expansion is seen through expander.isCancelled() below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                    } else if (p != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Create a PlaylistExpander
                            expander = new PlaylistExpander(p.getId(), p.getName());
                            if (expander != null) {
                                // Load the resource table arrays used by the expander 
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(trackTitlesResId);
                                String[] descriptions = resources.getStringArray(trackDescriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                // Expand the playlist after copying in the defaults
                                // for title, artist, album, and release year.
                                expandedPlaylist = expander
                                .setSource(p.getSource())
                                .setPlayOrder(p.getPlayOrder())
                                .setRepeatMode(p.getRepeatMode())
                                .setOwner(p.getOwner())
                                .addTracks(files, titles, descriptions, types)
                                .build();
                            }
                        }
                    }
                    // This test reads the field, which may still hold an expander from an earlier
                    // intent if no new one was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast the successful completion
                        if (expandedPlaylist != null) {
                            // Notify listeners that an expanded
                            // playlist is available
                            Intent intent = new Intent();
                            intent.setAction("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later SAVE
                            // without EXPAND writes the expanded form.
                            currentPlaylist = expandedPlaylist;
                            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(intent);
                        }
                        // Optionally save the expanded version of the playlist
                        if (saveOption)
                            savePlaylist(expandedPlaylist, filename);
                    } else if (!cancelled) {
                        // Report failed expansion
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist in memory to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = workIntent
                        .getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // savePlaylist handles a null currentPlaylist or filename by reporting
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued. Handling CANCEL here lets it take
     * effect while onHandleIntent is busy with earlier work.
     */
    @Override
    public int onStartCommand(Intent workIntent, int flags, int startId) {
        if (workIntent != null) {
            final String action = workIntent.getAction();
            // If there's a specific CANCEL request, we set the field flag as
            // well as cancelling whichever task is running in the background.
            // Note that onHandleIntent() will also separately check the
            // 'cancelled' flag for any Intents it receives.
            if ("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf() ends the service, which leads to onDestroy. Intents still queued are
                // not processed.
                stopSelf();
            }
        }
        return super.onStartCommand(workIntent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // An in-progress save is left running so that a partly written file is not abandoned.
        // Pending or running loads are cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads a playlist description file from internal storage.
     * 
     * @param filename
     *            a file in the application's internal storage
     * @param maxAge
     *            a reference point, in the past, expressed in milliseconds
     *            before the current time (= {@link System#currentTimeMillis()})
     * @return a Playlist object or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Stored in the field, replacing any earlier task, so that CANCEL and onDestroy act on
        // this load.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Note: There's no timeout that applies to this task, but the
                // elapsed time will come into play shortly just below.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Compares the elapsed time with the timeout. If we're
                    // provided with a non-positive value for maxAge, then it counts
                    // as TRUE that the duration is NOT stale.
                    long elapsed = now - playlistFile.lastModified;
                    // Example: with maxAge 86,400,000 and the file modified 30 hours earlier,
                    // elapsed is 108,000,000, so the load is STALE. A non-positive maxAge accepts
                    // any age.
                    if ((maxAge <= 0)
                            || ((elapsed >= 0) && (elapsed <= maxAge))) {
                        // The playlist is built only when the file is fresh. A stale file is read
                        // but its playlist is discarded.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException nfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes a playlist to a file in the application's internal storage.
     * Even on failure this function updates the service's persisted
     * status value with the current status, overriding whatever was previously
     * stored.
     * 
     * @param p
     *            a Playlist object
     * @param filename
     *            the name of the file to which the playlist should be saved
     */
    private void savePlaylist(Playlist p, String filename) {
        // The arguments are checked before SAVING is set, so invalid input never shows SAVING from
        // this call.
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistFile points CANCEL and onDestroy at this save. onDestroy skips it
            // while status is SAVING.
            playlistFile = new PlaylistFile(p);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast successful saves in case
                    // listeners might care
                    Intent i = new Intent();
                    i.setAction("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The status is kept both in memory for broadcasts and in preferences for readStatus. This
     * preferences file is separate from the other manager's.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences pref = getSharedPreferences("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager", 0);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            if (e != null) {
                e.putString("STATUS", s.name());
                // commit() writes synchronously, so readStatus in another component sees the new
                // value as soon as this returns.
                e.commit();
            }
        }
    }

    /**
     * Reports the current status field, so setStatus must be called before this. The extra keys
     * are shared with the other manager, while the action names differ.
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.CyleRia.AssalaNasri.Audio97362.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null)
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFileName);
        if (playlistId != null)
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Returns UNKNOWN when nothing has been stored. valueOf throws if the stored name is no longer
     * a constant of PlaylistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.CyleRia.AssalaNasri.Audio97362.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = Audio97362_PlaylistManager.readStatus(context);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = Audio97362_PlaylistManager.readStatus(context);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }
}
