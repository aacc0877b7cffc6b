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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio97346_PlaylistManager extends IntentService {

    // Static data members
    // -------------------

    private static Playlist currentPlaylist;

    // Non-static data members
    // -----------------------

    private volatile PlaylistFile fileStore;
    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread, so
     * all four fields are volatile to keep cross-thread reads current.
     */
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Creates the service with the name of its worker thread.
     */
    public Audio97346_PlaylistManager() {
        super("Audio97346_PlaylistManager");
    }

    /**
     * Getter for current Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the Playlist from the specified file.
     * @param filename The file to load from.
     *
     * @return The loaded Playlist or null if the Playlist could
     *          not be loaded.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
        Playlist result = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                long currentTime = System.currentTimeMillis();
                fileStore.load(Audio97346_PlaylistManager.this, filename);
                // A cancelled load returns null without changing status, so the caller's cancel
                // check decides what is reported.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                        // For example, with the default max age of 86,400,000 ms, a file saved
                        // 90,000,000 ms ago is STALE and the method returns null.
                        long age = currentTime - fileStore.lastModified;
                        // A timestamp later than now gives a negative age and is treated as stale
                        // as well. A max age of zero or less turns off the check, so any file is
                        // accepted.
                        if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            result = fileStore.getPlaylist(Audio97346_PlaylistManager.this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                } else if (fileStore.isFailed()) {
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

    /**
     * Method for obtaining the status of the Playlist Manager.
     *
     * @return The status code of the Playlist Manager.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This preferences file name must match the one used in setStatus, or readers will always
        // see UNKNOWN.
        SharedPreferences settings = context.getSharedPreferences(
            "com.CyleRia.AssalaNasri.Audio97346.PlaylistManager",
            Context.MODE_PRIVATE
        );
        if (settings != null) {
            if (settings.contains("STATUS")) {
                String statusStr = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored string names no
                // PlaylistStatus constant, so the stored names must match the enum exactly.
                result = PlaylistStatus.valueOf(statusStr);
            }
        }
        return result;
    }

    /**
     * Setter for current Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified Playlist to a file.
     * @param playlist The Playlist to save.
     * @param filename The file to write the saved Playlist to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Ensure that we were provided with data to process.

        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set status to saving.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);

            if (fileStore != null) {
                try {
                    fileStore.save(Audio97346_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Send broadcast of success
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);

                    return; // Success so return.
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Failure so send error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Method for setting the status of the Playlist Manager.
     *
     * @param newStatus The new status of the Playlist Manager.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Store new status in instance variable.
        status = newStatus;

        // Write new status to shared preferences so any
        // interested Activity can determine status.
        SharedPreferences settings =
                getSharedPreferences(
                        "com.CyleRia.AssalaNasri.Audio97346.PlaylistManager",
                        Context.MODE_PRIVATE
                );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so a reader in another component sees the new
                // status as soon as this returns. apply would let a reader see the old value.
                editor.commit();
            }
        }

    }

    /**
     *
     * Broadcast error message for specified Playlist filename or playListId.
     *
     * @param filename Playlist filename being processed with error.
     * @param playlistId Playlist id being stored to with error.
     */
    private void broadcastError(String filename, String playlistId) {
        // Send broadcast of failure with appropriate info.
        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set last, so callers must call setStatus before
        // broadcastError.
        broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * Checks to see if PlaylistManager is expanding.
     *
     * @param context A Context to use to read from shared preferences and/or access app resources.
     *
     * @return true if PlaylistManager is expanding and false if it isn't.
     */
    static boolean isExpanding (ContextWrapper context) {
        PlaylistStatus newStatus = readStatus(context);
        return newStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks to see if PlaylistManager is in the process of loading.
     *
     * @param context A Context to use to read from shared preferences and/or access app resources.
     *
     * @return true if PlaylistManager is in the process of loading and false if it isn't.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus newStatus = readStatus(context);
        // EXPANDING counts as loading because an expand can end in a save, and this reports any
        // activity that may still change the current playlist.
        return
                newStatus == PlaylistStatus.LOADING ||
                newStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks to see if PlaylistManager is in the process of saving.
     *
     * @param context A Context to use to read from shared preferences and/or access app resources.
     *
     * @return true if PlaylistManager is in the process of saving and false if it isn't.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus newStatus = readStatus(context);
        // EXPANDING counts as saving because an expand with SAVE_AFTER_EXPANDING goes on to write
        // the file.
        return
                newStatus == PlaylistStatus.SAVING ||
                newStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running file task unless a save is in progress.
        if (status != PlaylistStatus.SAVING && fileStore != null &&
            (fileStore.isPending() || fileStore.isRunning())
        ) {
            // A save is never cancelled here, so a file that is partly written is not abandoned
            // when the service stops.
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Handles Intent that started this IntentService
        if (intent != null) {
            final String action = intent.getAction();
            // Process intent
            if ("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.action.LOAD".equals(action)) {
                // Update status
                setStatus(PlaylistStatus.LOADING);
                // Retrieve data of interest from Intent
                final String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                final long maxAgeMillisecs = intent.getLongExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    24 * 60 * 60 * 1000
                );
                if (filename == null || "".equals(filename)) {
                    // No data to process.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Load the Playlist
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation is checked before the result, so a playlist that loaded before
                // CANCEL arrived is dropped rather than published.
                if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    // Send broadcast with loaded Playlist.
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced only on a successful, uncancelled load,
                        // so failures keep the previous one.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // Send broadcast of no Playlist loaded
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status set inside loadPlaylist (STALE, NOT_FOUND,
                    // ERROR_LOADING).
                    broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            }
            else if ("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.action.EXPAND".equals(action)) {
                // Update status
                setStatus(PlaylistStatus.EXPANDING);
                // Retrieve data of interest from Intent
                final Playlist currentPl = currentPlaylist;

                String plId = null;
                Playlist playlist = null;

                if (currentPl != null) {
                    plId = currentPl.getId();

                    // A missing extra yields resource id 0, and getStringArray then throws
                    // Resources.NotFoundException, so all four array ids are required.
                    final int filesResId =
                            intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId =
                            intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId =
                            intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId =
                            intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename =
                            intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // A null filename passes this check, but savePlaylist rejects it later and
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) &&
                            intent.getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // The cancelled flag set by onStartCommand stays true for the rest of this
                    // instance's life, so every later expand on the same instance reports
                    // cancellation.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPl.getId());
                    } else if (currentPl != null) {
                        if (currentPl != null) {
                            Resources resources = getResources();
                            // Generate expanded Playlist
                            if (resources != null) {
                                expander = new PlaylistExpander(currentPl.getId(), currentPl.getName());
                                if (expander != null) {
                                    final String [] files = resources.getStringArray(filesResId);
                                    final String [] titles = resources.getStringArray(titlesResId);
                                    final String [] descriptions = resources.getStringArray(descriptionsResId);
                                    final String [] trackTypes = resources.getStringArray(trackTypesResId);

                                    playlist = expander
                                            .setSource(currentPl.getSource())
                                            .setPlayOrder(currentPl.getPlayOrder())
                                            .setRepeatMode(currentPl.getRepeatMode())
                                            .setOwner(currentPl.getOwner())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // The expander is checked before the result, so a cancelled build is reported
                    // even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Send broadcast of expanded Playlist.
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving happens only after the expanded playlist has been published, so a
                        // save failure never undoes the expand.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.action.SAVE".equals(action)) {
                // Update status
                setStatus(PlaylistStatus.SAVING);
                // Retrieve data of interest from Intent
                final String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // Saves whatever playlist is current at this moment. If there is none, it
                // broadcasts ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do here.
                // Will be handled in onStartCommand method.
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (
                intent != null &&
                "com.CyleRia.AssalaNasri.Audio97346.PlaylistManager.action.CANCEL".equals(intent.getAction())
        ) {
            // Runs on the main thread as soon as the intent arrives, while onHandleIntent may
            // still be busy. Handling CANCEL here is what lets it interrupt work already in
            // progress instead of waiting in the queue behind it.
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stop service.
            stopSelf();
        }

        // The CANCEL intent is still passed on to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
