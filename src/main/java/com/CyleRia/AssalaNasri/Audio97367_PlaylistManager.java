/*
 * Serves playlist load, expand and save requests one at a time on the IntentService worker thread
 * and announces each outcome by broadcast. onHandleIntent dispatches on the action: load reads a
 * PlaylistFile and checks its age, expand builds a new Playlist from the current one plus tracks
 * from string-array resources, and save writes the current playlist to a file. The active playlist
 * is a static field, so expand and save act on whatever a prior load, expand or setPlaylist
 * stored. Each status change is persisted to private SharedPreferences for readStatus and the
 * is... helpers. Cancel requests are caught in onStartCommand on the main thread.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio97367_PlaylistManager extends IntentService
{
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.CyleRia.AssalaNasri.Audio97367.PlaylistManager";
    private static final String PLAYLIST_MANAGER_PREFS_STATUS_KEY = "STATUS";
    private static final String PLAYLIST_MANAGER_PKG = "com.CyleRia.AssalaNasri.Audio97367.PlaylistManager";
    private static final String PLAYLIST_MANAGER_EXTRA_PKG = "com.CyleRia.AssalaNasri.PlaylistManager";

    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_PKG + ".action.CANCEL";
    private static final String ACTION_LOAD = PLAYLIST_MANAGER_PKG + ".action.LOAD";
    private static final String ACTION_EXPAND = PLAYLIST_MANAGER_PKG + ".action.EXPAND";
    private static final String ACTION_SAVE = PLAYLIST_MANAGER_PKG + ".action.SAVE";

    private static final String EXTRA_FILENAME = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRA_PKG + ".extra.TRACK_TYPES_RES_ID";

    private static final String BROADCAST_SUCCESS = "com.CyleRia.AssalaNasri.Audio97367." +
            "PlaylistManager.broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_SUCCESS + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_SUCCESS +
            ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_SUCCESS + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_SUCCESS +
            ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.Audio97367." +
            "PlaylistManager.broadcast.ERROR";

    /**
     * Written on the worker thread, and read or marked cancelled from onStartCommand and onDestroy
     * on the main thread, hence volatile.
     */
    private volatile PlaylistFile     playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Static, so the loaded or expanded playlist outlives this service instance and is shared with
     * callers of getPlaylist and setPlaylist.
     */
    private static   Playlist         playlist;
    /**
     * Last status set; broadcastError and the NOT_LOADED broadcast send its name, so it must be
     * set before those broadcasts go out.
     */
    private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;
    private volatile boolean          cancelled;

    public Audio97367_PlaylistManager()
    {super("Audio97367_PlaylistManager");}

    static Playlist getPlaylist()
    {return playlist;}

    /**
     * Loads the playlist file and returns its Playlist only when the file is fresh; otherwise
     * returns null and leaves the reason in status. For example, with maxAgeMilliSecs 86400000
     * (one day) and a file last modified two days before ts, age is 172800000, over the limit, so
     * status becomes STALE and null is returned. A maxAgeMilliSecs of zero or less skips the age
     * check, and a file modified after ts gives a negative age that also counts as STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        long ts, age;
        Playlist pl = null;

        playlistFile = new PlaylistFile();

        if (playlistFile != null) {
            try {
                // Taken before the load so time spent reading does not count toward the file's
                // age.
                ts = System.currentTimeMillis();

                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    age = ts - playlistFile.lastModified;

                    if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = playlistFile.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    // Recorded whenever the file task reports failure; a load that was only
                    // cancelled leaves status untouched for the caller's cancel check.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        String statusStr;

        if (prefs != null) {
            if (prefs.contains(PLAYLIST_MANAGER_PREFS_STATUS_KEY)) {
                statusStr = prefs.getString(PLAYLIST_MANAGER_PREFS_STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name());

                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    static void setPlaylist(Playlist playlist)
    {Audio97367_PlaylistManager.playlist = playlist;}

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED with the filename on success. A
     * null playlist, a null or empty filename, or an IOException from save each end as
     * ERROR_SAVING plus an error broadcast. The expand branch also calls this, so status can go
     * EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        playlistFile = new PlaylistFile(playlist);

        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            {
                Intent intent = new Intent();

                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(intent);
                return;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory status and persists its name; commit writes synchronously, so a
     * readStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        this.status = status;

        prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            editor = prefs.edit();

            if (editor != null) {
                editor.putString(PLAYLIST_MANAGER_PREFS_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name and, when non-null, the filename and
     * playlist id.
     */
    private void broadcastError(String filename, String id)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (id != null) intent.putExtra(EXTRA_PLAYLIST_ID, id);

        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper cw)
    {return readStatus(cw) == PlaylistStatus.EXPANDING;}

    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {super.onCreate();}

    /**
     * Marks a pending or running file task cancelled and cancels a running expander, but leaves a
     * file save in progress alone so it is not marked cancelled.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING &&
                (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread; a null intent or an unknown action
     * does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action, filename, playlistId;
        long maxAgeMilliSecs;
        Playlist pl, current;
        Intent broadcastIntent;
        Resources res;
        int filesResId, titlesResId, descrResId, trackTypeResId;
        String[] files, titles, descriptions, trackTypes;
        boolean saveAfterExpanding;

        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                pl = loadPlaylist(filename, maxAgeMilliSecs);

                // Any cancel signal wins over the load result, so even a successfully read
                // playlist is discarded and reported as CANCELLED_LOADING.
                if (cancelled || ((playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                if (pl != null) {
                    if (pl != null) {
                        broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The shared playlist is replaced only on a successful load, before the
                        // broadcast goes out, so receivers calling getPlaylist see the new one.
                        playlist = pl;

                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    }

                    return;
                }

                // Null result without cancellation: status already holds the reason, such as
                // NOT_FOUND, STALE or ERROR_LOADING, and is sent in EXTRA_STATUS.
                broadcastIntent = new Intent();

                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(broadcastIntent);
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                current = playlist;

                if (current != null) {
                    playlistId = current.getId();

                    // Each id must name a string-array resource, since the arrays are read with
                    // getStringArray below.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is skipped for an empty filename; a null filename with the flag set
                    // reaches savePlaylist, which reports ERROR_SAVING.
                    saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                }

                pl = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, current.getId());
                }
                else if ((current != null) && ((res = getResources()) != null)) {
                    // The new playlist keeps the current id and name, and the chained setters copy
                    // source, play order, repeat mode and owner before the resource tracks are
                    // added.
                    expander = new PlaylistExpander(current.getId(),
                            current.getName());

                    if (expander != null) {
                        files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        descriptions = res.getStringArray(descrResId);
                        trackTypes = res.getStringArray(trackTypeResId);
                        pl = expander.setSource(current.getSource()).
                                setPlayOrder(current.getPlayOrder()).setRepeatMode(current.getRepeatMode()).setOwner(current.getOwner()).
                                addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }

                // Checked before pl, so an expander cancelled during build is reported as
                // cancelled even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                }
                else if (pl != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (pl != null) {
                        broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        playlist = pl;

                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.getId());

                        sendBroadcast(broadcastIntent);
                    }

                    // Saving runs after the EXPANDED broadcast, so receivers get that broadcast
                    // before PLAYLIST_SAVED or the save error.
                    if (saveAfterExpanding) savePlaylist(pl, filename);
                }
                else if (!cancelled) {
                    // The !cancelled test keeps a cancel seen before building from being reported
                    // a second time as an error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier intent; the volatile fields carry the flags across.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;

            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();

            stopSelf();
        }

        // The cancel intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
