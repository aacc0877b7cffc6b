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
 * IntentService runs onHandleIntent requests one at a time on a worker thread, while
 * onStartCommand and onDestroy run on the main thread. The volatile fields below are what carries
 * cancellation and state between those threads.
 */
public class Audio97357_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives this service instance. LOAD and EXPAND replace it, and SAVE
     * and EXPAND read it.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFile cache;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;


    public Audio97357_PlaylistManager() {
        super("Audio97357_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the cache is neither cancelled nor failed and is fresh enough. The
     * status reached is left in the status field for the caller's broadcast.
     */
    private Playlist loadPlaylist(String fileNameToBeLoaded, long maxAgeMilliSecs) {
        Playlist playlist = null;
        cache = new PlaylistFile();
        if (cache != null) {
            try {
                long timeAtLoad = System.currentTimeMillis();
                cache.load(this, fileNameToBeLoaded);
                if (!cache.isCancelled() && !cache.isFailed()) {
                    // Worked example: with the one-day default of 86400000 ms, a file modified 25
                    // hours earlier gives age 90000000. That exceeds the limit, so the result is
                    // STALE and null.
                    long age = timeAtLoad - cache.lastModified;
                    // A maxAgeMilliSecs of zero or less disables the age check. A negative age,
                    // meaning lastModified is later than the load time, always counts as stale.
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (cache.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than the field, so callers outside this service instance
     * see the last committed value.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean yesNo;
        PlaylistStatus status = readStatus(context);
        yesNo = PlaylistStatus.EXPANDING == status;
        return yesNo;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean yesNo = false;
        PlaylistStatus status = readStatus(context);
        if (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status) {
            yesNo = true;
        }
        return yesNo;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean yesNo = false;
        PlaylistStatus status = readStatus(context);
        if (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status) {
            yesNo = true;
        }
        return yesNo;
    }

    /**
     * The stored string must be an enum constant name, because Enum.valueOf throws
     * IllegalArgumentException for any other value. If the key is absent, the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus persisted = PlaylistStatus.UNKNOWN;

        // This preferences file name must stay identical to the one in setStatus, or status reads
        // and writes diverge.
        SharedPreferences preferences = context.getSharedPreferences(
                "com.CyleRia.AssalaNasri.Audio97357.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                persisted = PlaylistStatus.valueOf(preferences.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return persisted;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio97357_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel a cache operation in progress unless we are saving;
        // cancel an expansion in progress in any case.
        if (status != PlaylistStatus.SAVING) {
            // A save is left to finish so that a half-written playlist file is not abandoned. An
            // expansion is always cancelled.
            if (cache != null && (cache.isPending() || cache.isRunning())) {
                cache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.LOAD".equals(action)) {
                // The action denotes an operation
                // to load the playlist from its file system
                // cache. The file name is retrieved from an extra;
                // it may be null or empty, in which case we broadcast
                // an appropriate error message.
                setStatus(PlaylistStatus.LOADING);
                final String fileNameToBeLoaded =
                        intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMilliSecs = intent.getLongExtra(
                        "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // An empty name is rejected the same way as a missing one, and the broadcast
                // carries ERROR_LOADING.
                if (fileNameToBeLoaded == null
                        || "".equals(fileNameToBeLoaded)) {
                    // Invalid file name passed; broadcast an error message.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileNameToBeLoaded, null);
                } else {
                    // Try loading the playlist
                    Playlist loadedPlaylist = loadPlaylist(fileNameToBeLoaded,
                            maxAgeMilliSecs);
                    // Cancellation is checked after loading returns, because a CANCEL may arrive
                    // on the main thread while the load is running.
                    if (cancelled || (cache != null && cache.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // This operation has been cancelled; broadcast
                        // an appropriate error message.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileNameToBeLoaded, null);
                    } else if (loadedPlaylist == null) {
                        // Failed to load from cache; broadcast
                        // a PLAYLIST_NOT_LOADED message.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent
                                .setAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileNameToBeLoaded);
                        sendBroadcast(playlistNotLoadedIntent);
                    } else if (loadedPlaylist != null) {
                        // Playlist loaded successfully from cache;
                        // broadcast a PLAYLIST_LOADED message.
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent
                                .setAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast, so receivers
                        // calling getCurrentPlaylist get the new one.
                        currentPlaylist = loadedPlaylist;
                        playlistLoadedIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                                fileNameToBeLoaded);
                        sendBroadcast(playlistLoadedIntent);
                    }
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.EXPAND".equals(action)) {
                // The action denotes an operation
                // to expand some resources, and assign them to
                // the current playlist.
                setStatus(PlaylistStatus.EXPANDING);
                // Taken once into a local variable so that the whole expansion works on one
                // playlist, even if setCurrentPlaylist runs meanwhile.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Get the resource IDs to be expanded
                    final int filesResourceId = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // The action may also require us to save the
                    // expanded playlist
                    final String fileNameToBeSaved =
                            intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // Saving requires the flag to be true and a name other than the empty string.
                    // A null name still passes this test and ends in ERROR_SAVING inside
                    // savePlaylist.
                    final boolean saveAfterExpanding =
                            !"".equals(fileNameToBeSaved)
                                    && intent.getBooleanExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Now build the most expanded version of
                    // the current playlist. 'builder' will eventually
                    // store the expanded data.
                    Playlist builder = null;
                    // The cancelled flag is set by onStartCommand and is not reset for the life of
                    // this instance.
                    if (cancelled) {
                        // Expansion not started because a CANCEL action
                        // was received; broadcast an appropriate
                        // error message.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // Get resource IDs referenced in the action
                                // from the Resources object
                                String[] filesToExpand =
                                        resources.getStringArray(filesResourceId);
                                String[] titlesToExpand =
                                        resources.getStringArray(titlesResourceId);
                                String[] descriptionsToExpand =
                                        resources.getStringArray(descriptionsResourceId);
                                String[] trackTypesToExpand =
                                        resources.getStringArray(trackTypesResourceId);
                                // Using our expander, collate all the resources
                                // to expand
                                builder = expander
                                        .setSource(playlist.getSource())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwner(playlist.getOwner())
                                        .addTracks(filesToExpand, titlesToExpand,
                                                descriptionsToExpand, trackTypesToExpand)
                                        .build();
                            }
                        }
                    }
                    // The cancel check comes before the builder check, so a cancelled expander
                    // reports CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (builder != null) {
                        // We successfully expanded the current playlist
                        // broadcast an EXPANDED status
                        setStatus(PlaylistStatus.EXPANDED);
                        if (builder != null) {
                            // Playlist expanded; broadcast a PLAYLIST_EXPANDED
                            // message.
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent
                                    .setAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // see the expanded playlist.
                            currentPlaylist = builder;
                            playlistExpandedIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
                                    builder.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }

                        // Saving happens only after the EXPANDED broadcast, so the status moves
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // The Intent that requested this expansion
                            // also asked us to save it. Save the expanded
                            // data now.
                            savePlaylist(builder, fileNameToBeSaved);
                        }

                    } else if (!cancelled) {
                        // Expansion error; broadcast an appropriate
                        // error message.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.SAVE".equals(action)) {
                // The action requests us to save the current
                // playlist in our local file system cache. A valid
                // file name must have been passed into the Bundle
                // extras assigned to this intent. It shall not be
                // null or empty; otherwise we broadcast an
                // appropriate ERROR_SAVING broadcast message.
                setStatus(PlaylistStatus.SAVING);

                // This may pass a null playlist or file name. savePlaylist turns either into
                // ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
                // The status shall remain unchanged; a CANCEL action
                // itself does not affect status.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here on the main thread, so it takes effect while a queued request is
        // still running. Passing it on to super still queues it, where onHandleIntent ignores it.
        if (intent != null && "com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Cancel any ongoing operation
            cancelled = true;
            if (cache != null) {
                cache.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy, which cancels the expander again and cancels a load but
            // not a save.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlistToSave, String fileNameToSaveTo) {
        // A null or empty name is rejected before any file operation is attempted.
        if (playlistToSave == null
                || fileNameToSaveTo == null || "".equals(fileNameToSaveTo)) {
            // Can't or need not save a null playlist
            // or initiate an invalid file operation
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileNameToSaveTo, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The field is replaced, so onDestroy and CANCEL act on this save's cache.
            cache = new PlaylistFile(playlistToSave);
            if (cache != null) {
                try {
                    // Save, then broadcast the success
                    // by broadcasting PLAYLIST_SAVED.
                    cache.save(this, fileNameToSaveTo);
                    // SAVED is set only after save returns without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    Intent successIntent = new Intent();
                    successIntent.setAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    successIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                            fileNameToSaveTo);
                    sendBroadcast(successIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileNameToSaveTo, null);
                }
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so setStatus must be called before this
     * method.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Broadcast an ERROR message carrying the current status.
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                "com.CyleRia.AssalaNasri.Audio97357.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus observes the new value as soon as
                // this returns.
                editor.commit();
            }
        }
    }

}
