/*
 * Runs a background service that loads a playlist file, builds an expanded playlist from
 * string-array resources, and saves playlists, reporting each outcome by broadcast. Requests
 * arrive as intents that the IntentService worker handles one at a time. A CANCEL intent is caught
 * earlier, in onStartCommand on the main thread, and reaches the running work through volatile
 * fields. Progress is kept both in the status field and in a private SharedPreferences file, so
 * other components can poll it through the static readStatus helpers. The working playlist sits in
 * a static field that LOAD (or setCurrentPlaylist) must fill before EXPAND or SAVE has anything to
 * act on.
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
 * As an IntentService, its onHandleIntent calls run one at a time on a single worker thread, and
 * the service stops itself once the queue is empty.
 */
public class Audio97342_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread writes it while onDestroy and the error broadcasts may
     * read it from another thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Holds whichever load or save task ran last; it is replaced on each load or save and not
     * cleared afterwards, so the cancel checks can see a finished task.
     */
    private volatile PlaylistFile fileTask;
    private volatile PlaylistExpander expandTask;
    
    /**
     * Static, so it outlives any one service instance: LOAD and EXPAND write it, EXPAND and SAVE
     * read it, and other package classes reach it through the static getter and setter.
     */
    private static Playlist currentPlaylist;
    
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    
    /**
     * Returns the playlist only when the file loads cleanly and is young enough; every other
     * outcome returns null and leaves the reason in the status (ERROR_LOADING, STALE or
     * NOT_FOUND).
     */
    private Playlist loadPlaylist(String playlistFile, long ttlMilliseconds) {
        Playlist result = null;
        fileTask = new PlaylistFile();
        if (fileTask != null) {
            try {
                // Taken before the load, so the time spent reading the file does not count toward
                // the file's age.
                long startMilliseconds = System.currentTimeMillis();
                fileTask.load(this, playlistFile);
                if (fileTask.isCancelled() || fileTask.isFailed()) {
                    // fileTask was cancelled or has errors
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    
                } else {
                    // Example: with the default one-day limit (86400000 ms), a file written 2
                    // hours earlier has age 7200000 and is FRESH, while one written 25 hours
                    // earlier has age 90000000 and is STALE.
                    long ageMilliseconds = startMilliseconds - fileTask.lastModified;
                    // A limit of zero or below turns the age check off; a negative age, meaning a
                    // modification time after the start time, counts as STALE.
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
        // A null playlist, or a null or empty file name, skips the write and falls through to the
        // error path below.
        if (playlistObj != null && playlistFile != null && (! "".equals(playlistFile))) {
            setStatus(PlaylistStatus.SAVING);
            fileTask = new PlaylistFile(playlistObj);
            if (fileTask != null) {
                try {
                    fileTask.save(this, playlistFile);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
                    sendBroadcast(broadcastIntent);
                    // Returning here keeps a successful save from also sending the ERROR
                    // broadcast.
                    return;
                }
                catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
        // Reached on rejected input or on an IOException during the write; the broadcast then
        // carries ERROR_SAVING.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFile, null);
    }
    
    
    /**
     * commit() writes the preferences synchronously, so a readStatus call from another component
     * right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences dataStore = getSharedPreferences("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager", Context.MODE_PRIVATE);
        if (dataStore != null) {
            SharedPreferences.Editor dsEditor = dataStore.edit();
            if (dsEditor != null) {
                dsEditor.putString("STATUS", status.name());
                dsEditor.commit();
            }
        }
    }
    
    
    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper sysCtx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences dataStore = sysCtx.getSharedPreferences("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager", Context.MODE_PRIVATE);
        if (dataStore != null && dataStore.contains("STATUS")) {
            status = PlaylistStatus.valueOf(dataStore.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    
    /**
     * The STATUS extra comes from the status field, so callers must call setStatus before this
     * method for the broadcast to carry the right value. Null arguments simply leave their extras
     * out.
     */
    private void broadcastError(String playlistFile, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.broadcast.ERROR");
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
     * Each helper reads the persisted status, not the field, so it works from any context without
     * a reference to a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper sysCtx) {
        PlaylistStatus status = readStatus(sysCtx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    
    static boolean isSavingOrExpanding(ContextWrapper sysCtx) {
        PlaylistStatus status = readStatus(sysCtx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    
    public Audio97342_PlaylistManager() {
        // The name passed here is used for the worker thread that runs onHandleIntent.
        super("Audio97342_PlaylistManager");
    }
    
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    
    @Override
    public void onDestroy() {
        // The file task is left untouched while the status is SAVING, so destroying the service
        // does not mark a save in progress as cancelled.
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
            if ("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFile = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, i.e. 24 hours; a value of zero or below
                // disables the age check in loadPlaylist.
                long ttlMilliseconds = intent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlistObj = null;
                if (playlistFile != null && (!"".equals(playlistFile))) {
                    playlistObj = loadPlaylist(playlistFile, ttlMilliseconds);
                    // Checked after loadPlaylist returns: a cancel that arrived during the load
                    // wins over the result, even when a playlist was read.
                    if (cancelled || (fileTask != null && fileTask.isCancelled() || (expandTask != null && expandTask.isCancelled()))) {
                        // A "cancel service" method was called while we were loading a file, and didn't stop us
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
                    } else {
                        if (playlistObj != null) {
                            if (playlistObj != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast goes out, so a receiver can fetch it
                                // at once through getCurrentPlaylist.
                                currentPlaylist = playlistObj;
                                broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcast the status of what we tried to load, and the file we tried to load
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left behind, which tells receivers
                            // whether the file was missing, stale or unreadable.
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", playlistFile);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty file name is reported as a load error without touching the
                    // file system.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the static playlist, so it depends on a prior LOAD
                // or setCurrentPlaylist call.
                Playlist playlistObj = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlistObj != null) {
                    final String playlistId = playlistObj.getId();
                    // A missing extra yields resource ID 0, and getStringArray(0) below throws
                    // Resources.NotFoundException, so all four IDs must be supplied.
                    final int resId_files = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int resId_titles = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int resId_descriptions = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int resId_trackTypes = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFile = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // A null file name passes the empty check, so saving is attempted and then
                    // rejected by savePlaylist, which reports ERROR_SAVING.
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
                                // The new playlist keeps the id, name, source, play order, repeat
                                // mode and owner of the current one and gets its tracks from the
                                // four resource arrays.
                                expandedPlaylist = expandTask.setSource(playlistObj.getSource()).setPlayOrder(playlistObj.getPlayOrder()).setRepeatMode(playlistObj.getRepeatMode()).setOwner(playlistObj.getOwner())
                                                       .addTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
                                                       .build();
                            }
                        }
                    }
                    // A cancel during build() takes precedence over any result it produced.
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // and before the optional save.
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
                    // With no current playlist there is no id to report, so the error carries only
                    // the status.
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again itself, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlistObj = currentPlaylist;
                String playlistFile = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistObj, playlistFile);
            } else if ("com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this branch can flag work that the worker
        // thread is running now, which onHandleIntent could not do until the current intent
        // finished.
        if (intent != null && "com.CyleRia.AssalaNasri.Audio97342.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (fileTask != null) {
                fileTask.state = TaskState.CANCELLED;
            }
            if (expandTask != null) {
                expandTask.cancel();
            }
            // Asks the service to stop; onDestroy then also cancels any task still pending or
            // running.
            stopSelf();
        }
        // Still handed to the superclass, which queues the CANCEL intent like any other;
        // onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
    
} // class
