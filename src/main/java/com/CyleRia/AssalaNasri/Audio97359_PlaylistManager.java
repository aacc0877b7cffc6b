/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action. A load reads a PlaylistFile and accepts it only if it is
 * younger than the maximum age. An expand builds a new playlist from the current one plus four
 * string-array resources. A save writes the current or freshly expanded playlist to a file, and
 * the static currentPlaylist carries results between these steps. Every step records its
 * PlaylistStatus in memory and in private shared preferences for the static query helpers, and
 * reports the outcome by broadcast. A CANCEL intent acts in onStartCommand, ahead of the queue, by
 * flagging whatever task is running.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio97359_PlaylistManager extends IntentService {

    /**
     * The name given to the IntentService superclass names its worker thread.
     */
    public Audio97359_PlaylistManager() {
        super("Audio97359_PlaylistManager");
    }

    /**
     * Static, so it is shared by every instance in the process and outlives one service run; an
     * EXPAND or SAVE request works on whatever an earlier LOAD, EXPAND or setCurrentPlaylist left
     * here.
     */
    static private Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * PlaylistFile of the most recent load or save; volatile because onStartCommand and onDestroy
     * run on the main thread and mark it cancelled while the worker thread is using it.
     */
    private volatile PlaylistFile cache;

    /**
     * Builder for the most recent expansion, shared across threads for cancellation in the same
     * way as cache.
     */
    private volatile PlaylistExpander expander;

    /**
     * In-memory copy of the last status written by setStatus; broadcasts read their STATUS extra
     * from here, so setStatus must run before a broadcast is built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Returns a playlist only when the file loads without cancellation or failure and is not older
     * than MAX_AGE_MILLISECS; every other outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String FILENAME, final long MAX_AGE_MILLISECS) {

        Playlist result = null;

        cache = new PlaylistFile();

        if (cache != null) {

            try {

                // Taken before load starts, so the age is measured from when the request began
                // rather than after a slow read.
                final long THE_PRESENT = System.currentTimeMillis();

                cache.load(this, FILENAME);
                // On cancel no status is set here, so it stays LOADING; a failure sets ERROR_LOADING.
                if (cache.isCancelled() == false && cache.isFailed() == false) {
                        // Example: with the one-day default of 86400000 ms and a file last
                        // modified two days earlier, AGE is 172800000, which exceeds the maximum,
                        // so the status becomes STALE and null is returned; a negative AGE
                        // (timestamp in the future) is also treated as stale.
                        final long AGE = THE_PRESENT - cache.lastModified;
                        //a non-positive maximum age means the cache never goes stale
                        if (MAX_AGE_MILLISECS > 0 && (AGE < 0 || AGE > MAX_AGE_MILLISECS)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            result = cache.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                } else if (cache.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (result);

    }

    /**
     * Reads the status persisted by setStatus, so any component with a ContextWrapper can poll
     * progress without binding to the service; it gives UNKNOWN if nothing was ever stored, and
     * valueOf relies on the stored text being an enum name, which setStatus ensures.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager", MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return (result);

    }

    /**
     * Lets other code install the playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes SOURCE to FILENAME and broadcasts PLAYLIST_SAVED; a null source, a null or empty
     * name, or an IOException ends with ERROR_SAVING and an ERROR broadcast instead.
     */
    private void savePlaylist(final Playlist SOURCE, final String FILENAME) {

        boolean done = false;

        if (SOURCE != null && FILENAME != null && !"".equals(FILENAME)) {

            // Set here as well as by the SAVE action, so onDestroy sees SAVING and leaves the save
            // running when it is reached from an expand.
            setStatus(PlaylistStatus.SAVING);

            // Replacing cache means a CANCEL arriving now marks this save's PlaylistFile rather
            // than an earlier load's.
            cache = new PlaylistFile(SOURCE);

            if (cache != null) {

                    try {

                        cache.save(this, FILENAME);

                        // The status is stored before the broadcast, so a receiver that calls
                        // readStatus already sees SAVED.
                        setStatus(PlaylistStatus.SAVED);

                        Intent broadcast = new Intent();
                        broadcast.setAction(
                                "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager."+
                                        "broadcast.PLAYLIST_SAVED"
                        );
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                                FILENAME);

                        sendBroadcast(broadcast);

                        done = true;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

            }

        }

        // done is set only after a successful save and broadcast, so both the rejected-argument
        // path and the IOException path end here.
        if (!done) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(FILENAME, null);
        }

    }

    /**
     * Updates the in-memory field and the shared-preferences entry together; commit writes
     * synchronously on the calling thread, so the stored value is in place before the broadcast
     * that usually follows.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences prefs =
                getSharedPreferences(
                        "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {

                editor.putString("STATUS", status.name());
                editor.commit();

            }

        }

    }

    /**
     * Builds the common ERROR broadcast; STATUS is always taken from the current status field,
     * while FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(final String FILENAME, final String PLAYLIST_ID) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager."+
                "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(
                "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS",
                status.name());

        if (FILENAME!=null) {
            broadcast.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                    FILENAME);
        }

        if (PLAYLIST_ID!=null) {
            broadcast.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
                    PLAYLIST_ID);
        }

        sendBroadcast(broadcast);

    }



    /**
     * Like the two helpers below, this reads the persisted status, so it reflects the last value
     * written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);

    }

    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared here, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On teardown, cancels an unfinished load and expansion, but a PlaylistFile is left alone
     * while status is SAVING so a save can complete.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (cache != null) {
                if (cache.isPending() || cache.isRunning()) {
                    cache.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so load, expand and save
     * never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String ACTION = intent.getAction();

            if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.LOAD".
                    equals(ACTION)) {

                // LOADING is stored first so isLoadingOrExpanding reports true for the whole
                // request, including the argument check.
                setStatus(PlaylistStatus.LOADING);

                final String FILENAME =
                        intent.getStringExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");

                //default to 1 day if not given
                final long DEFAULT_MAX_AGE = 1000L * 60L * 60L * 24L;
                // A zero or negative value disables the staleness check in loadPlaylist.
                final long MAX_AGE_MILLISECS =
                        intent.getLongExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                DEFAULT_MAX_AGE
                        );

                // A missing or empty name is rejected without touching the file system, and the
                // error broadcast carries no FILENAME extra when the name is null.
                if (FILENAME == null || "".equals(FILENAME)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(FILENAME, null);
                } else {

                    final Playlist
                            PLAYLIST = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);

                    // Cancellation is checked before the result, so a playlist obtained just
                    // before a CANCEL is still discarded and reported as CANCELLED_LOADING.
                    if (cancelled ||
                            cache != null && cache.isCancelled() ||
                            expander != null && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(FILENAME, null);
                    } else if (PLAYLIST != null) {

                        if (PLAYLIST != null) {

                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager."+
                                            "broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist gets the newly loaded one.
                            currentPlaylist = PLAYLIST;

                            broadcast.putExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                                    FILENAME);
                            sendBroadcast(broadcast);

                        }

                    } else {

                        // Reached when loading gave no playlist and was not cancelled; the STATUS
                        // extra tells receivers why, for example STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction(
                                "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager."+
                                        "broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcast.putExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                                FILENAME);
                        sendBroadcast(broadcast);

                    }

                }

            } else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.EXPAND".
                    equals(ACTION)) {

                // EXPANDING is what isExpanding, isLoadingOrExpanding and isSavingOrExpanding test
                // for.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist result = null;

                // A local snapshot, so the expansion works on one playlist even if the static
                // field is replaced meanwhile.
                final Playlist UNEXPANDED = currentPlaylist;

                if (UNEXPANDED != null) {

                    // Kept apart so the error broadcasts further down can name the playlist that
                    // failed.
                    final String UNEXPANDED_ID = UNEXPANDED.getId();

                    // All four resource ids must be supplied; the default of 0 is not a valid
                    // resource id, so getStringArray would throw for it.
                    final int FILES_RES =
                            intent.getIntExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager."+
                                            "extra.FILES_RES_ID",
                                    0);

                    final int TITLES_RES =
                            intent.getIntExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager."+
                                            "extra.TITLES_RES_ID",
                                    0);

                    final int DESCS_RES =
                            intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager."+
                                            "extra.DESCRIPTIONS_RES_ID",
                                    0);

                    final int TYPES_RES =
                            intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager."+
                                            "extra.TRACK_TYPES_RES_ID",
                                    0);

                    final String SAVE_FILENAME =
                            intent.getStringExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");

                    // Saving after expansion needs the SAVE_AFTER_EXPANDING flag; a null name is
                    // not excluded here, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean SAVE =
                            !"".equals(SAVE_FILENAME) &&
                                    intent.getBooleanExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager.extra."+
                                            "SAVE_AFTER_EXPANDING",
                                    false);

                    // A CANCEL that arrived before this point skips building altogether.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, UNEXPANDED.getId());
                    } else if (UNEXPANDED != null) {

                        final Resources RESOURCES = getResources();

                        if (RESOURCES != null) {

                            // Stored in the field before building, so onStartCommand and onDestroy
                            // can cancel it while build runs.
                            expander = new PlaylistExpander(
                                    UNEXPANDED.getId(),
                                    UNEXPANDED.getName()
                            );

                            if (expander != null) {

                                final String[] FILENAMES = RESOURCES.getStringArray(FILES_RES);
                                final String[] TITLES = RESOURCES.getStringArray(TITLES_RES);
                                final String[] DESCRIPTIONS = RESOURCES.getStringArray(DESCS_RES);
                                final String[] TRACK_TYPES = RESOURCES.getStringArray(TYPES_RES);

                                // The id and name come in through the constructor and the source,
                                // play order, repeat mode and owner are copied from the unexpanded
                                // playlist, so only the tracks come from the resource arrays.
                                result = expander
                                        .setSource(UNEXPANDED.getSource())
                                        .setPlayOrder(UNEXPANDED.getPlayOrder())
                                        .setRepeatMode(UNEXPANDED.getRepeatMode())
                                        .setOwner(UNEXPANDED.getOwner())
                                        .addTracks(FILENAMES, TITLES, DESCRIPTIONS, TRACK_TYPES)
                                        .build();

                            }

                        }

                    }

                    if (expander != null && expander.isCancelled()) {
                        //a cancelled expansion is reported as cancelled, not as an error
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, UNEXPANDED_ID);
                    } else if (result != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (result != null) {

                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager."+
                                            "broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // As with loading, the shared playlist is replaced before receivers
                            // are told.
                            currentPlaylist = result;

                            broadcast.putExtra(
                                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
                                    result.getId());

                            sendBroadcast(broadcast);

                        }

                        // When saving follows, the status moves from EXPANDED to SAVING and then
                        // to SAVED or ERROR_SAVING, each with its own broadcast.
                        if (SAVE) {
                            savePlaylist(result, SAVE_FILENAME);
                        }

                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, UNEXPANDED_ID);
                    }

                } else {
                    // Expansion needs a current playlist from an earlier LOAD or
                    // setCurrentPlaylist; without one it fails at once, with no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.SAVE".
                    equals(ACTION)) {

                // savePlaylist sets SAVING again on valid input; if currentPlaylist is null or the
                // name is missing it switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist,
                        intent.getStringExtra(
                                "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME"
                        ));

            } else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.CANCEL".
                    equals(ACTION)) {
                //cancel from onStartCommand
            }

        }

    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once while
     * the worker may still be busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
                "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.CANCEL".
                        equals(intent.getAction())) {
            // The flag and the task states set here are what onHandleIntent checks after loading
            // and expanding.
            cancelled = true;
            //for load, save
            if (cache != null) {
                cache.state = TaskState.CANCELLED;
            }
            //for expand
            if (expander != null) {
                expander.cancel();
            }

            // Stopping the service also leads to onDestroy, which cancels any task still pending
            // or running.
            stopSelf();

        }
        // The CANCEL intent is still queued by the superclass; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
