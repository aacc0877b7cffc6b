/*
 * Handles playlist work in the background: it loads a stored playlist file subject to a maximum
 * age, expands the current playlist with tracks read from string-array resources, and writes
 * playlists back out. Each step ends in a broadcast. Its actions, broadcasts and preferences file
 * all carry the Audio97344 prefix, so its status and playlist are kept apart from any manager that
 * uses a different prefix. Queued intents run one at a time on the worker thread, while a CANCEL
 * intent is intercepted on the main thread and passed to the worker through volatile fields.
 * Status is persisted to SharedPreferences on every change so other components can poll it.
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
 * onHandleIntent is serialized on one IntentService worker thread, while the lifecycle callbacks
 * run on the main thread.
 */
public class Audio97344_PlaylistManager extends IntentService {
    /**
     * Volatile since it is written on the worker thread and read by onDestroy on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Last load or save task; it is reassigned on each load and save and not cleared afterwards.
     */
    private volatile PlaylistFile fileTask;
    private volatile PlaylistExpander expandTask;

    /**
     * Shared playlist for this class: written by LOAD and EXPAND, read by EXPAND and SAVE, and
     * open to the package through the static accessors.
     */
    private static Playlist currentPlaylist;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Returns a playlist only for a clean load within the age limit; otherwise it returns null and
     * sets the status to ERROR_LOADING, STALE or NOT_FOUND.
     */
    private Playlist loadPlaylist(String playlistFile, long ttlMilliseconds) {
        Playlist result = null;
        fileTask = new PlaylistFile();
        if (fileTask != null) {
            try {
                // Read before loading so that the load's own duration does not add to the measured
                // age.
                long startMilliseconds = System.currentTimeMillis();
                fileTask.load(this, playlistFile);
                if (fileTask.isCancelled() || fileTask.isFailed()) {
                    // fileTask was cancelled or has errors
                    setStatus(PlaylistStatus.ERROR_LOADING);

                } else {
                    // Example: with a limit of 3600000 ms, a file written 30 minutes before has
                    // age 1800000 and is FRESH; one written 2 hours before has age 7200000 and is
                    // STALE.
                    long ageMilliseconds = startMilliseconds - fileTask.lastModified;
                    // A limit of zero or below accepts any age; a modification time later than the
                    // start time gives a negative age and is treated as STALE.
                    if (ttlMilliseconds <= 0 || (ageMilliseconds >= 0 && ageMilliseconds <= ttlMilliseconds)) {
                        result = fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch(FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    private void savePlaylist(Playlist playlistObj, String playlistFile) {
        // Rejects a null playlist or a null or empty file name by falling through to the error
        // path.
        if (playlistObj != null && playlistFile != null && (! "".equals(playlistFile))) {
            setStatus(PlaylistStatus.SAVING);
            fileTask = new PlaylistFile(playlistObj);
            if (fileTask != null) {
                try {
                    fileTask.save(this, playlistFile);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
                    sendBroadcast(broadcastIntent);
                    // Leaves early so that a successful save is not followed by an ERROR
                    // broadcast.
                    return;
                }
                catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
        // Reached both for rejected input and when the write throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFile, null);
    }


    /**
     * The field and the persisted value are updated together; commit() is synchronous, so
     * readStatus sees the change as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences dataStore = getSharedPreferences("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager", Context.MODE_PRIVATE);
        if (dataStore != null) {
            SharedPreferences.Editor dsEditor = dataStore.edit();
            if (dsEditor != null) {
                dsEditor.putString("STATUS", status.name());
                dsEditor.commit();
            }
        }
    }


    /**
     * Defaults to UNKNOWN before any status is stored; a stored name not found in PlaylistStatus
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper sysCtx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences dataStore = sysCtx.getSharedPreferences("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager", Context.MODE_PRIVATE);
        if (dataStore != null && dataStore.contains("STATUS")) {
            status = PlaylistStatus.valueOf(dataStore.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Reports the current status field, so setStatus has to run first; file and id extras are
     * added only when non-null.
     */
    private void broadcastError(String playlistFile, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (playlistFile != null) {
            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    static void setCurrentPlaylist(Playlist playlistObj) {
        currentPlaylist = playlistObj;
    }


    static boolean isExpanding(ContextWrapper sysCtx) {
        return (readStatus(sysCtx) == PlaylistStatus.EXPANDING);
    }


    /**
     * Reads the persisted status, so callers need only a context, not a handle on the running
     * service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper sysCtx) {
        PlaylistStatus status = readStatus(sysCtx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper sysCtx) {
        PlaylistStatus status = readStatus(sysCtx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    public Audio97344_PlaylistManager() {
        // Names the worker thread that processes queued intents.
        super("Audio97344_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // While a save is in progress the file task keeps its state when the service is destroyed.
        if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
            fileTask.state = TaskState.CANCELLED;
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFile = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms (24 hours); zero or a negative value removes the age
                // limit.
                long ttlMilliseconds = intent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlistObj = null;
                if (playlistFile != null && (!"".equals(playlistFile))) {
                    playlistObj = loadPlaylist(playlistFile, ttlMilliseconds);
                    // A cancel that arrived while the file was loading is reported even if a
                    // playlist was read successfully.
                    if (cancelled || (fileTask != null && fileTask.isCancelled() || (expandTask != null && expandTask.isCancelled()))) {
                        // A "cancel service" method was called while we were loading a file, and didn't stop us
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
                    } else {
                        if (playlistObj != null) {
                            if (playlistObj != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so receivers can read the new playlist
                                // immediately.
                                currentPlaylist = playlistObj;
                                broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcast the status of what we tried to load, and the file we tried to load
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status left by loadPlaylist tells receivers why nothing was
                            // loaded.
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty file name ends the request with a load error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works from the static playlist, so LOAD or setCurrentPlaylist must have run
                // first.
                Playlist playlistObj = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlistObj != null) {
                    final String playlistId = playlistObj.getId();
                    // Extras that are absent yield 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int resId_files = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int resId_titles = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int resId_descriptions = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int resId_trackTypes = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFile = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // A null file name still passes this test, so savePlaylist is called and
                    // answers with ERROR_SAVING.
                    final boolean saveAfterExpanding = (! "".equals(playlistFile)) && intent.getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistObj.getId());
                    } else if (playlistObj != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expandTask = new PlaylistExpander(playlistObj.getId(), playlistObj.getName());
                            if (expandTask != null) {
                                String[] arrFiles = res.getStringArray(resId_files);
                                String[] arrTitles = res.getStringArray(resId_titles);
                                String[] arrDescriptions = res.getStringArray(resId_descriptions);
                                String[] arrTrackTypes = res.getStringArray(resId_trackTypes);
                                // Builds a new playlist that copies the current one's identity and
                                // settings and takes its tracks from the four resource arrays.
                                expandedPlaylist = expandTask.setSource(playlistObj.getSource()).setPlayOrder(playlistObj.getPlayOrder()).setRepeatMode(playlistObj.getRepeatMode()).setOwner(playlistObj.getOwner())
                                        .addTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel raised during build() overrides whatever it returned.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist first, so both receivers and the
                            // optional save use the expanded version.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFile);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist repeats this status and then moves it to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistObj = currentPlaylist;
                String playlistFile = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistObj, playlistFile);
            } else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Running on the main thread lets a cancel reach work already under way on the worker
        // thread, instead of waiting in the queue behind it.
        if (intent != null && "com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (fileTask != null) {
                fileTask.state = TaskState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            // Stopping leads to onDestroy, which cancels any task still pending or running.
            stopSelf();
        }
        // The superclass queues this intent too; onHandleIntent takes no action for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

} // class
