/*
 * Handles playlist load, expand and save requests in sequence on the IntentService worker thread,
 * announcing results with broadcasts whose actions use the Audio97348 prefix. The extra keys it
 * uses have the same names as in Audio97347_PlaylistManager. The preferences file and action names
 * are its own, so the two classes keep separate statuses and broadcasts. A static field holds the
 * playlist produced by a successful load or expansion, and that playlist is also the input for
 * expanding and saving. Each step stores a PlaylistStatus in a field and in preferences for the
 * static status helpers. A CANCEL intent, caught in onStartCommand on the main thread, sets a
 * volatile flag and cancels the running file or expander task for the worker to notice.
 */
package com.CyleRia.AssalaNasri;

import static com.CyleRia.AssalaNasri.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio97348_PlaylistManager extends IntentService {

    /**
     * Shared by every instance of this class and kept after the service stops. Successful LOAD and
     * EXPAND requests overwrite it, and SAVE reads it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * This method gets the current playlist stored in memory.
     *
     * @return current playlist
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Assigned on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile. Each holds only the task created most recently.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;

    /**
     * Turned on by CANCEL in onStartCommand and never turned off within this instance, so every
     * later request on it sees the cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus. It is sent in error and not-loaded broadcasts
     * and guards the file-task cancel in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Yields a playlist only for a file young enough for max_age. Otherwise it returns null with
     * STALE, NOT_FOUND or ERROR_LOADING set. After a cancelled load it returns null and sets
     * nothing, leaving LOADING for onHandleIntent to change.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {
            try {
                // Taken before the load so that slow reading does not add to the measured age.
                long load_time = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A CANCEL during load shows up here through the state that onStartCommand set on
                // this file task.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    if (playlistFile.isFailed()) {
                        setStatus(ERROR_LOADING);
                    }
                    return null;
                }

                // Example: with max_age 3,600,000, a file last modified 5,000,000 ms before
                // load_time is STALE. One modified 1,000,000 ms before is loaded and marked FRESH.
                long age = load_time - playlistFile.lastModified;

                // Age is tested only when max_age is positive. A file dated after load_time gives
                // a negative age and is treated as stale.
                if ((max_age > 0) && ((age < 0) || (age > max_age))) {
                    setStatus(STALE);
                } else {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(FRESH);
                }
            } catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * This method reads the current status from the SharedPreferences of this context wrapper.
     *
     * @return the current status as a PlaylistStatus constant
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been stored yet. The preferences name equals the
        // one used by setStatus in this class.
        PlaylistStatus status = UNKNOWN;
        final SharedPreferences preferences =
                context.getSharedPreferences(
                        "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String string = preferences.getString(
                    "STATUS", UNKNOWN.name());
            // Turns the stored name, written with status.name(), back into its constant.
            status = PlaylistStatus.valueOf(string);
        }
        return status;
    }

    /**
     * This method stores a playlist in memory.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only when there is a playlist and a non-empty filename; otherwise it reports
     * ERROR_SAVING with an error broadcast and does no file work. Success stores SAVED and
     * broadcasts PLAYLIST_SAVED with the filename; an IOException stores ERROR_SAVING and
     * broadcasts an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // While SAVING is stored, onDestroy leaves the file task unmarked.
        setStatus(SAVING);

        // Kept in the field so that a CANCEL arriving from onStartCommand can reach the write
        // task.
        playlistFile = new PlaylistFile(playlist);

        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);

            setStatus(SAVED);

            Intent out_intent = new Intent();
            out_intent.setAction(
                    "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_SAVED"
            );
            out_intent.addCategory(Intent.CATEGORY_DEFAULT);
            out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);

            sendBroadcast(out_intent);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * This method stores the current status in the SharedPreferences of this context wrapper.
     *
     * @param status the status as a PlaylistStatus constant
     */
    private void setStatus(PlaylistStatus status) {

        // Updating the field before preferences means callers that broadcast next carry this
        // status even when the preferences step returns early.
        this.status = status;

        final SharedPreferences preferences =
                getSharedPreferences(
                        "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString("STATUS", status.name());
        // commit writes synchronously, which is acceptable on the worker thread. After it returns,
        // readStatus reports the new name.
        editor.commit();
    }

    /**
     * Receivers tell the failed or cancelled operation apart by the STATUS extra. FILENAME and
     * PLAYLIST_ID are included only when they are non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent out_intent = new Intent();
        out_intent.setAction(
                "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.ERROR"
        );
        out_intent.addCategory(Intent.CATEGORY_DEFAULT);
        out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(out_intent);
    }

    /**
     * This method indicates whether the current status of this context wrapper is EXPANDING.
     *
     * @return true if EXPANDING, otherwise false
     */
    static boolean isExpanding(ContextWrapper context) {
        // Based on the stored status alone, so it reports the last step recorded by any instance
        // of this class.
        return (readStatus(context) == EXPANDING);
    }

    /**
     * This method indicates whether the current status of this context wrapper is LOADING or EXPANDING.
     *
     * @return true if LOADING or EXPANDING, otherwise false
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // True while the stored status says a load or an expansion is in progress.
        PlaylistStatus status = readStatus(context);
        return ((status == LOADING) || (status == EXPANDING));
    }

    /**
     * This method indicates whether the current status of this context wrapper is SAVING or EXPANDING.
     *
     * @return true if SAVING or EXPANDING, otherwise false
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        // True while the stored status says a save or an expansion is in progress.
        PlaylistStatus status = readStatus(context);
        return ((status == SAVING) || (status == EXPANDING));
    }

    public Audio97348_PlaylistManager() {
        // The simple class name becomes the IntentService worker thread's name.
        super(Audio97348_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // Unless a save is under way, a pending or running file task is marked cancelled when the
        // service is destroyed.
        if ((status != SAVING) && (playlistFile != null)
                && ((playlistFile.isPending()) || (playlistFile.isRunning())))
        {
            playlistFile.state = TaskState.CANCELLED;
        }

        // A pending or running expansion is cancelled on destroy regardless of status.
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Per-request inputs, filled only by the branch matching the intent's action.
        int res_id = 0;
        String[] files = null;
        String[] titles = null;
        String[] descriptions = null;
        String[] track_types = null;
        String filename = null;
        long max_age = 0;
        Playlist playlist = null;
        boolean do_save_playlist = false;
        String playlistID = null;

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(LOADING);

                filename = intent.getStringExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // With no extra present the limit is 86,400,000 ms (24 × 60 × 60 × 1000). A value
                // of 0 or less makes any file acceptable.
                max_age = intent.getLongExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); //One day

                if ((filename != null) && (!"".equals(filename))) {

                    playlist = loadPlaylist(filename, max_age);

                    // Cancellation is tested ahead of the loaded result, so a cancelled request
                    // never reports PLAYLIST_LOADED. A cancelled expander left from an earlier
                    // EXPAND on this instance counts too.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                            (expander != null && expander.isCancelled()))
                    {

                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {
                        if (playlist != null) {

                            Intent out_intent = new Intent();
                            out_intent.setAction(
                                    "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_LOADED"
                            );
                            out_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so that receivers calling getPlaylist get
                            // the new playlist.
                            currentPlaylist = playlist;
                            out_intent.putExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename
                            );

                            sendBroadcast(out_intent);
                        }
                    } else {
                        Intent out_intent = new Intent();
                        out_intent.setAction(
                                "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        out_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Passes on the status left by loadPlaylist, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                        out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(out_intent);
                    }
                } else {
                    // A missing or empty filename fails immediately with no file access.
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.EXPAND".equals(action)) {

                Resources resources;

                setStatus(EXPANDING);

                // The playlist to expand must already be in memory from a load or setPlaylist. If
                // it is absent, ERROR_EXPANDING is broadcast with neither filename nor id.
                Playlist expandablePlaylist = currentPlaylist;

                if (expandablePlaylist != null) {

                    playlistID = expandablePlaylist.getId();

                    // Absent resource id extras default to 0; the four arrays read from these ids
                    // feed addTracks together.
                    res_id = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_id = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_id = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_id = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // Only an explicit empty filename blocks saving here. A null filename still
                    // requests a save, which savePlaylist turns into ERROR_SAVING.
                    if  (!("".equals(filename)) && (intent.getBooleanExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false)))
                    {
                        do_save_playlist = true;
                    }

                    // An early CANCEL skips building and reports CANCELLED_EXPANDING with the
                    // current playlist's id.
                    if (cancelled) {
                        playlist = null;

                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, expandablePlaylist.getId());

                    } else if (expandablePlaylist != null) {

                        resources = getResources();
                        if (resources != null) {

                            expander = new PlaylistExpander(expandablePlaylist.getId(),
                                    expandablePlaylist.getName());

                            if (expander != null) {

                                files = resources.getStringArray(res_id);
                                titles = resources.getStringArray(titles_id);
                                descriptions =
                                        resources.getStringArray(descriptions_id);
                                track_types = resources.getStringArray(track_types_id);

                                // The builder copies id, name, source, play order, repeat mode and
                                // owner from the current playlist and adds tracks made from the
                                // four arrays.
                                playlist = expander.
                                        setSource(expandablePlaylist.getSource()).
                                        setPlayOrder(expandablePlaylist.getPlayOrder()).
                                        setRepeatMode(expandablePlaylist.getRepeatMode()).
                                        setOwner(expandablePlaylist.getOwner()).
                                        addTracks(files, titles, descriptions, track_types).build();
                            }
                        }
                    }

                    // The expander's cancel state takes priority over its result, so cancelling
                    // during build yields CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {

                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);

                    } else if (playlist != null) {

                        setStatus(EXPANDED);

                        if (playlist != null) {
                            Intent out_intent = new Intent();
                            out_intent.setAction(
                                    "com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            out_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before
                            // PLAYLIST_EXPANDED is sent.
                            currentPlaylist = playlist;
                            out_intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());

                            sendBroadcast(out_intent);
                        }

                        // Runs after the expanded broadcast, so EXPANDED is stored first and then
                        // replaced by the save statuses.
                        if (do_save_playlist) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist either repeats SAVING and writes, or stores ERROR_SAVING when the
                // current playlist or the filename is missing.
                setStatus(SAVING);

                filename = intent.getStringExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for every start request before the intent joins the worker's
        // queue, which lets CANCEL interrupt work already running.
        if (intent != null) {

            final String action = intent.getAction();

            if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf requests the stop. super below still queues this CANCEL intent, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
