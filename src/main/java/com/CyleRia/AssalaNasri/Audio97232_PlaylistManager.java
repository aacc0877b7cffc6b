/*
 * Handles three queued actions, LOAD, EXPAND and SAVE, plus CANCEL, which acts at once. LOAD reads
 * a saved playlist file and takes it only while it is young enough. EXPAND builds a full list from
 * the static current playlist and four string arrays. SAVE writes the static current playlist.
 * Every step writes a PlaylistStatus to a private preferences file before it broadcasts, so the
 * static helpers can answer from any context. The static playlist is the hand-off point: callers
 * put a list there before EXPAND or SAVE, and LOAD and EXPAND leave their result there before they
 * broadcast.
 */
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
 * Audio97232's playlist manager: an IntentService that loads, expands and saves the screen's
 * playlist on a worker thread, one intent at a time, as the other screens' managers do. It reports
 * through broadcasts and keeps its status in its preferences file, where the screen reads it.
 */
public class Audio97232_PlaylistManager extends IntentService {
    /**********************************************************************************************/

    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread; volatile makes the
     * write visible there.
     */
    private volatile boolean cancelled;
    /**
     * The task now loading or saving, kept so that CANCEL and onDestroy can mark it cancelled from
     * another thread.
     */
    private volatile PlaylistFile fileLoader;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status written; broadcastError reports this value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**********************************************************************************************/

    public Audio97232_PlaylistManager() {
        super("Audio97232_PlaylistManager");
    }

    /**********************************************************************************************/

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**********************************************************************************************/

    private Playlist loadPlaylist(String fileName, long maxFileAge) {
        // Returns a list only for a fresh file, and otherwise null with a status set: STALE,
        // NOT_FOUND or ERROR_LOADING. A cancelled load sets no status here, and the caller reports
        // it.
        Playlist result = null;

        fileLoader = new PlaylistFile();
        if (fileLoader != null) {
            try {
                // The clock is read before loading, so the time the load takes does not add to the
                // file's age.
                long actualFileAge, currentDateTime = System.currentTimeMillis();
                fileLoader.load(this, fileName);
                if (!(fileLoader.isCancelled() || fileLoader.isFailed())) {
                    actualFileAge = currentDateTime - fileLoader.lastModified;
                    // With maxFileAge 86400000 ms, a file written two hours ago is 7200000 ms old
                    // and is FRESH, while one written two days ago is STALE. A negative age, from
                    // a modification time in the future, is also STALE. Any maxFileAge of 0 or
                    // less accepts a file of any age.
                    if (maxFileAge <= 0 || (actualFileAge >= 0 && actualFileAge <= maxFileAge)) {
                        result = fileLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**********************************************************************************************/

    static PlaylistStatus getStatus(ContextWrapper parent) {
        // The value comes from preferences, not from a running instance, so it gives the last
        // status written even after the service has stopped.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = parent.getSharedPreferences("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            // valueOf throws if the stored text is not a PlaylistStatus constant name.
            result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**********************************************************************************************/

    static void setPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**********************************************************************************************/

    private void savePlaylist(Playlist p, String fileName) {
        // A null list or an empty or null file name fails at once with ERROR_SAVING and an ERROR
        // broadcast, and nothing is written.
        if (p == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // SAVING is stored before the write, so isSaving reports true while the file is being
        // written.
        setStatus(PlaylistStatus.SAVING);
        fileLoader = new PlaylistFile(p);
        if (fileLoader != null) {
            try {
                fileLoader.save(this, fileName);
                // SAVED is stored before PLAYLIST_SAVED is sent, so a receiver that reads the
                // status sees the final value.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                // After an IOException the code falls through to the shared failure path below.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**********************************************************************************************/

    private void setStatus(PlaylistStatus status) {
        // The field is set as well as the preferences because broadcastError reads the field.
        this.status = status;

        SharedPreferences pref = getSharedPreferences("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is on disk before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**********************************************************************************************/

    private void broadcastError(String fileName, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status first, so the STATUS extra names the failure being reported.
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }

    /**********************************************************************************************/

    static boolean isExpanding(ContextWrapper parent) {
        PlaylistStatus status = getStatus(parent);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**********************************************************************************************/

    static boolean isManagerRunning(ContextWrapper parent) {
        PlaylistStatus status = getStatus(parent);
        // SAVING does not count as running; a save that follows an expansion shows as SAVING only
        // after EXPANDED.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**********************************************************************************************/

    static boolean isSaving(ContextWrapper parent) {
        PlaylistStatus status = getStatus(parent);
        // EXPANDING counts as saving too, since an expansion may end in a save.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**********************************************************************************************/

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**********************************************************************************************/

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is completed; a pending or running load
        // is marked cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING
            && fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
            fileLoader.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**********************************************************************************************/

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, so a LOAD queued behind
        // an EXPAND waits for it to finish.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.action.LOAD".equals(action)) {
                final String PARAM_FILENAME = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // Without the extra, a saved copy is accepted for up to 86400000 ms, one day.
                final long PARAM_MAX_FILE_AGE = intent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // LOADING is stored before the file name is checked, so even a rejected request
                // passes through LOADING and isManagerRunning sees it.
                setStatus(PlaylistStatus.LOADING);
                if (PARAM_FILENAME == null || "".equals(PARAM_FILENAME)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(PARAM_FILENAME, null);
                    return;
                }
                Playlist list = loadPlaylist(PARAM_FILENAME, PARAM_MAX_FILE_AGE);
                // The flag and both tasks are checked, because CANCEL may have reached any of them
                // while loadPlaylist ran.
                if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(PARAM_FILENAME, null);
                } else if (list != null) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static list is replaced before PLAYLIST_LOADED goes out, so a receiver
                    // that calls getPlaylist gets the new list.
                    setPlaylist(list);
                    mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PARAM_FILENAME);
                    sendBroadcast(mIntent);
                } else {
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The STATUS extra carries whatever loadPlaylist left, such as STALE or
                    // NOT_FOUND, so a receiver can tell a stale copy from a missing file.
                    mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                    mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PARAM_FILENAME);
                    sendBroadcast(mIntent);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean saveAfterExpanding = false;
                String fileName = null;
                String playlistID = null;

                // This is the list the caller placed with setPlaylist; only its id, name, source,
                // order, repeat mode and owner are reused, and the tracks come from the arrays.
                Playlist preliminaryPlaylist = getPlaylist();
                if (preliminaryPlaylist != null) {
                    playlistID = preliminaryPlaylist.getId();

                    // Each array id defaults to 0 when its extra is absent.
                    final int PARAM_FILES_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int PARAM_TITLES_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int PARAM_DESCRIPTIONS_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int PARAM_TRACK_TYPES_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // An empty file name turns the save off. A null file name still leaves the
                    // extra in charge, and savePlaylist then rejects it with ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist list = null;
                    // A CANCEL that arrived before this point skips the build completely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        Resources rs = getResources();
                        expander = new PlaylistExpander(preliminaryPlaylist.getId(), preliminaryPlaylist.getName());
                        String[] files = rs.getStringArray(PARAM_FILES_RES_ID);
                        String[] names = rs.getStringArray(PARAM_TITLES_RES_ID);
                        String[] descriptions = rs.getStringArray(PARAM_DESCRIPTIONS_RES_ID);
                        String[] types = rs.getStringArray(PARAM_TRACK_TYPES_RES_ID);
                        list = expander.setSource(preliminaryPlaylist.getSource())
                                .setPlayOrder(preliminaryPlaylist.getPlayOrder())
                                .setRepeatMode(preliminaryPlaylist.getRepeatMode())
                                .setOwner(preliminaryPlaylist.getOwner())
                                .addTracks(files, names, descriptions, types)
                                .build();
                    }

                    // A cancel that lands during the build wins even when build returned a list.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (list != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // As with LOAD, the static list is replaced before the broadcast.
                        setPlaylist(list);
                        mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", list.getId());
                        sendBroadcast(mIntent);
                        // The save runs after PLAYLIST_EXPANDED is sent, so the status moves from
                        // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(list, fileName);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // With no static list there is nothing to expand and no id to report, so the
                    // error goes out with neither extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.action.SAVE".equals(action)) {
                final String PARAM_FILENAME = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");

                // Saves whatever list is in the static field at the moment this intent is handled,
                // not when it was sent.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = getPlaylist();
                savePlaylist(p, PARAM_FILENAME);
            }
        }
    }

    /**********************************************************************************************/

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect at once instead of waiting behind the running job.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service once the current job returns. The cancelled flag lives
                // only in this instance, so a later start begins with it cleared.
                stopSelf();
            }
        }

        // The intent is still queued; CANCEL matches none of the actions in onHandleIntent and is
        // ignored there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**********************************************************************************************/
}
