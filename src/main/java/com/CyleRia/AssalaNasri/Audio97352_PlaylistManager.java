package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Background service (extends {@link IntentService}) that loads, expands, and saves playlists
 * off the main thread. Loading and saving go through {@link PlaylistFile}, expanding goes
 * through {@link PlaylistExpander}.
 * <p>
 * Operations are requested by sending {@link Intent}s with one of the LOAD, EXPAND, SAVE or
 * CANCEL actions. Results are reported by broadcasts (playlist loaded, not loaded, expanded,
 * saved, or error), and the status of the most recent operation is stored in the
 * {@link SharedPreferences} associated with this class.
 */
public class Audio97352_PlaylistManager extends IntentService {


  private static final String
          TAG = "Audio97352_PlaylistManager";
  /**
   * Actions supported by the service.
   */
  private static final String
          ACTION_LOAD   = "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.LOAD",
          ACTION_SAVE   = "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.SAVE",
          ACTION_EXPAND = "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.EXPAND",
          ACTION_CANCEL = "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.CANCEL",
          // Actions that broadcast the file names of playlists loaded / saved, or the playlist
          // IDs of playlists expanded.
          ACTION_PLAYLIST_LOADED        =
          "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_LOADED",
          ACTION_PLAYLIST_NOT_LOADED    =
          "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
          ACTION_PLAYLIST_SAVED         =
          "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_SAVED",
          ACTION_PLAYLIST_EXPANDED      =
          "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
          // Action that broadcasts error messages.
          ACTION_ERROR = "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.ERROR";

  /**
   * Preference IDs.
   */
  private static final String
          PREFERENCES_NAME     = "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager",
          PREFERENCES_KEY_NAME = "STATUS";

  /**
   * Intent extras read by the service or put into its broadcasts.
   */
  private static final String
          EXTRA_FILENAME     = "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
          EXTRA_PLAYLIST_ID  = "com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID",
          EXTRA_STATUS       = "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS",
          EXTRA_MAX_AGE_MILLISECS =
          "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
          EXTRA_FILES_RES_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
          EXTRA_TITLES_RES_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
          EXTRA_DESCRIPTIONS_RES_ID =
          "com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          EXTRA_TRACK_TYPES_RES_ID =
          "com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          EXTRA_SAVE_AFTER_EXPANDING =
          "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


  /**
   * Returns the current playlist that this application is working with, or null.
   *
   * @return The current playlist, or null.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }


  /**
   * Loads the playlist with the specified file name from internal storage. If
   * maxAgeMilliSecods is greater than zero, the playlist is only read when the file was
   * modified within that many milliseconds before the current time; otherwise the status is
   * set to STALE.
   *
   * @param plFileName        The file name of the playlist to load from internal storage.
   * @param maxAgeMilliSecods Maximum age of the file in milliseconds. Zero or a negative value
   *                          loads the file regardless of its age.
   * @return The loaded playlist, or null if it was not loaded.
   */
  private Playlist loadPlaylist(String plFileName, long maxAgeMilliSecods) {
    Playlist pl = null;
    // Create new playlist file object.
    playlistStore = new PlaylistFile();

    if (playlistStore != null) {
      try {
        // The clock is read before load() runs, so the time spent loading is not counted toward
        // the file's age.
        long currTimeMilliSecs = System.currentTimeMillis(), fileAgeMilliSecs;
        playlistStore.load(this, plFileName);

        // Nothing to read if loading was cancelled or failed.
        if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
          // Check the file modified time to determine if it's recent enough to read.
          fileAgeMilliSecs = currTimeMilliSecs - playlistStore.lastModified;
          // Worked example: with the default limit of 86,400,000 ms, a file modified 2 hours
          // earlier has an age of 7,200,000 and is read. A file whose modified time is ahead of
          // the clock has a negative age and is marked STALE, unless maxAgeMilliSecods <= 0, which
          // skips the age check.
          if (maxAgeMilliSecods <= 0 ||
                  fileAgeMilliSecs >= 0 && fileAgeMilliSecs <= maxAgeMilliSecods) {
            pl = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (playlistStore.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so it has to be caught first to
        // report NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return pl;
  }

  /**
   * Read status from {@link android.content.SharedPreferences}.
   *
   * @param contextWrapper A valid {@link android.content.ContextWrapper} (i.e. {@link
   *                       android.app.Service} or {@link android.app.Activity}).
   * @return The last status, as member of  {@link PlaylistStatus} enum type,
   * or  {@link PlaylistStatus#UNKNOWN} value if not found/able to read  from {@link
   * android.content.SharedPreferences}.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = contextWrapper
            .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    // When the key is absent, UNKNOWN is returned without parsing anything.
    if (sp != null && sp.contains(PREFERENCES_KEY_NAME)) {
      status = PlaylistStatus.valueOf(sp
              .getString(PREFERENCES_KEY_NAME, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }


  /**
   * Sets the current playlist that this application is working with.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }


  /**
   * Saves the playlist to a file in the application's data and files directory,
   * so that it can be loaded at a later time.
   *
   * @param plistToSave Playlist object that will be saved.
   * @param plFileName  File name used to locate the playlist, must be non-zero length.
   */
  private void savePlaylist(Playlist plistToSave, String plFileName) {
    if (plistToSave == null || plFileName == null || "".equals(plFileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(plFileName, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Create a playlist file object that contains the playlist, and save it to disk.
      playlistStore = new PlaylistFile(plistToSave);
      if (playlistStore == null) {
        return;
      } else {
        try {
          playlistStore.save(this, plFileName);
          setStatus(PlaylistStatus.SAVED);

          // Broadcast "Playlist Saved".
          Intent i = new Intent();
          i.setAction(ACTION_PLAYLIST_SAVED);
          i.addCategory(Intent.CATEGORY_DEFAULT);

          // Add the file name as extra data.
          i.putExtra(EXTRA_FILENAME, plFileName);
          sendBroadcast(i);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(plFileName, null);
        }
      }
    }
  }

  /**
   * Sets the status of the most recent operation requested of this service and stores it in
   * the {@link SharedPreferences} associated with this class.
   *
   * @param status A {@link PlaylistStatus} value.
   */
  private void setStatus(PlaylistStatus status) {
    // Assign the status.
    this.status = status;
    SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        // Set status.
        editor.putString(PREFERENCES_KEY_NAME, status.name());
        // commit() writes synchronously, so a readStatus() call from another component sees the
        // new value at once. This runs on the worker thread, so the blocking write does not stall
        // the UI.
        editor.commit();
      }
    }
  }

  /**
   * Broadcasts an error message with the current status and, if given, the file name and
   * playlist ID concerned.
   *
   * @param errorPlaylistFileName Playlist file name, or null.
   * @param errorPlaylistId       Playlist ID, or null.
   */
  private void broadcastError(String errorPlaylistFileName, String errorPlaylistId) {
    Intent i = new Intent();
    i.setAction(ACTION_ERROR);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    // The status comes from the field, so every caller must call setStatus() before
    // broadcastError().
    i.putExtra(EXTRA_STATUS, status.name());
    if (errorPlaylistFileName != null) {
      i.putExtra(EXTRA_FILENAME, errorPlaylistFileName);
    }
    if (errorPlaylistId != null) {
      i.putExtra(EXTRA_PLAYLIST_ID, errorPlaylistId);
    }
    sendBroadcast(i);
  }

  /**
   * Status checks based on the status stored in shared preferences.
   */
  static boolean isExpanding(ContextWrapper context) {
    // These checks read the persisted status, so any Activity or Service can call them without
    // binding to this service.
    return (PlaylistStatus.EXPANDING == readStatus(context));
  }


  static boolean isLoadingOrExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return (PlaylistStatus.LOADING == status ||
            PlaylistStatus.EXPANDING == status);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return (PlaylistStatus.SAVING == status ||
            PlaylistStatus.EXPANDING == status);
  }

  // Playlist.
  private static Playlist currentPlaylist;

  // Playlist infrastructure.
  private volatile PlaylistFile playlistStore;
  private volatile PlaylistExpander expander;

  // Status of the most recent operation.
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  // True once the service has received a CANCEL action.
  private volatile boolean cancelled;


  /**
   * No-argument constructor, as Android instantiates its services itself.
   */
  public Audio97352_PlaylistManager() {
    // TAG also names the IntentService worker thread.
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }


  /**
   * Cancels pending work on destroy.
   */
  @Override
  public void onDestroy() {
    // Unless the playlist is being saved, cancel the playlist file task.
    if (PlaylistStatus.SAVING != status) {
      // A save in progress is left running so that the file on disk is completed.
      if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
        playlistStore.state = TaskState.CANCELLED;
      }
    }

    // Cancel the playlist expander if it is pending or running.
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }


  /**
   * Handles the LOAD, EXPAND and SAVE actions on the worker thread.
   *
   * @param intent Expects Intent extra data with action, file name, etc.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      // If service is started to perform a LOAD action, then load the playlist (or on error
      // broadcast error message).
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String plFileName = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMilliSecs = intent.getLongExtra(
                EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_PLAYLIST_FILE);

        if (plFileName == null || "".equals(plFileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(plFileName, null);
        } else {
          Playlist playlistToLoad = loadPlaylist(plFileName, maxAgeMilliSecs);
          // Cancellation is checked after loading, so a playlist read during a cancel is dropped
          // and the current playlist stays unchanged.
          if (cancelled ||
                  playlistStore != null && playlistStore.isCancelled() ||
                  expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(plFileName, null);
          } else {
            // Broadcast result.
            if (playlistToLoad != null) {
              // Broadcast "Playlist Loaded".
              Intent i = new Intent();
              i.setAction(ACTION_PLAYLIST_LOADED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // Set current playlist.
              setCurrentPlaylist(playlistToLoad);
              // Add the file name as extra data.
              i.putExtra(EXTRA_FILENAME, plFileName);
              sendBroadcast(i);
            } else {
              Intent i = new Intent();
              i.setAction(ACTION_PLAYLIST_NOT_LOADED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // The status explains why nothing was loaded, for example STALE, NOT_FOUND or
              // ERROR_LOADING.
              i.putExtra(EXTRA_STATUS, status.name());
              i.putExtra(EXTRA_FILENAME, plFileName);
              sendBroadcast(i);
            }
          }
        }
      }
      // If service is started to perform an EXPAND action, then expand the playlist.
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlistToExpand = getCurrentPlaylist();
        if (playlistToExpand == null) {
          // No current playlist to expand.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(/*fileName*/ null, /*playlistId*/null);
        } else {
          final String playlistId = playlistToExpand.getId();
          final int resIdFileNames = intent.getIntExtra(
                  EXTRA_FILES_RES_ID,
                  /*default*/ 0);
          final int resIdTitles = intent.getIntExtra(
                  EXTRA_TITLES_RES_ID,
                  /*default*/ 0);
          final int resIdDescriptions = intent.getIntExtra(
                  EXTRA_DESCRIPTIONS_RES_ID,
                  /*default*/ 0);
          final int resIdTrackTypes = intent.getIntExtra(
                  EXTRA_TRACK_TYPES_RES_ID,
                  /*default*/ 0);
          final String plFileName = intent.getStringExtra(
                  EXTRA_FILENAME);

          // "".equals(null) is false, so a missing file name still lets the save run.
          // savePlaylist() then reports ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(plFileName) &&
                  intent.getBooleanExtra(
                          EXTRA_SAVE_AFTER_EXPANDING,
                          false);

          Playlist expandedPlaylist = null;

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(/*fileName*/ null, /*playlistId*/playlistToExpand.getId());
          } else {
            Resources res = null;
            if (playlistToExpand != null) {
              res = getResources();
            }
            if (res != null) {
              // Create a new playlist expander.
              expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
              if (expander != null) {
                // Read the string arrays passed as resource IDs.
                String[] fileNames = res.getStringArray(resIdFileNames);
                String[] titles = res.getStringArray(resIdTitles);
                String[] descriptions = res.getStringArray(resIdDescriptions);
                String[] trackTypeClassNames = res.getStringArray(resIdTrackTypes);

                expandedPlaylist = expander.
                        setSource(playlistToExpand.getSource()).
                        setPlayOrder(playlistToExpand.getPlayOrder()).
                        setRepeatMode(playlistToExpand.getRepeatMode()).
                        setOwner(playlistToExpand.getOwner()).
                        addTracks(fileNames, titles, descriptions, trackTypeClassNames).
                        build();
              }
            }
          }

          // A cancel that reached the expander takes precedence over any playlist it built.
          if (PlaylistStatus.CANCELLED_EXPANDING == status) {
            // The cancel was already reported above.
          } else if (cancelled || expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(/*fileName*/ null, /*playlistId*/playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // Broadcast result.
            if (expandedPlaylist != null) {
              // Broadcast "Playlist Expanded".
              Intent i = new Intent();
              i.setAction(ACTION_PLAYLIST_EXPANDED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // Set current playlist.
              setCurrentPlaylist(expandedPlaylist);
              // Add the playlist ID as extra data.
              i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
              sendBroadcast(i);
            }

            // Save playlist after expanding, if signalled to do so.
            if (saveAfterExpanding) {
              // The save runs after the EXPANDED broadcast, so the status then moves on to SAVING
              // and then SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, plFileName);
            }
          } else {
            // Expanding produced no playlist.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(/*fileName*/ null, /*playlistId*/playlistId);
          }
        }
      }

      else if (ACTION_SAVE.equals(action)) {
        // SAVING is stored before savePlaylist() validates its arguments, and that check may
        // replace it with ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = getCurrentPlaylist();
        final String plFileName = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, plFileName);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand().
      }
    }
  }


  /**
   * Handles the CANCEL action as soon as it arrives, before it is queued for
   * {@link #onHandleIntent(Intent)}.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand() runs on the main thread while onHandleIntent() runs queued intents one at a
    // time on the worker thread. Handling CANCEL here lets it reach work that is already running.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      // The flag is never reset, so LOAD and EXPAND intents still queued on this instance are
      // reported as cancelled.
      cancelled = true;
      if (playlistStore != null) {
        playlistStore.state = TaskState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }

      // Stop this service, after cancelling pending work.
      stopSelf();
    }
    // The super call also queues the CANCEL intent, which onHandleIntent() ignores.
    return super.onStartCommand(intent, flags, startId);
  }

  // Default maximum age of a playlist file to load: one day.
  private static final long DEFAULT_MAX_AGE_PLAYLIST_FILE = TimeUnit.DAYS.toMillis(1);
}
