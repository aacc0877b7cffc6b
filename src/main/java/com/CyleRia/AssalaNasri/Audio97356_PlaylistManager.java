/*
 * Accepts load, expand, save and cancel intents and processes them serially on the IntentService
 * worker thread, announcing results through broadcasts. The working playlist is kept in a static
 * field that persists between service instances. Expand and save operate on what a prior load or
 * setCurrentPlaylist stored there. Each status change is committed to SharedPreferences, so the
 * static query helpers work from any component without binding. Cancel is intercepted on the main
 * thread in onStartCommand, where it raises shared flags and cancels the active store or expander.
 * Worker-side code inspects those flags after each lengthy step.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio97356_PlaylistManager extends IntentService {
	// Load a playlist from a file into memory...
	private static final String ACTION_LOAD = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.LOAD";

	// Expand the current playlist with audio tracks...
	private static final String ACTION_EXPAND = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.EXPAND";

	// Save the current playlist to a file...
	private static final String ACTION_SAVE = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.SAVE";

	// Cancels current tasks...
	private static final String ACTION_CANCEL = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.CANCEL";

	/**
	 * Extras holding string-array resource IDs for an expand request. Each one defaults to 0 when
	 * absent.
	 */
	private static final String EXTRA_FILENAME = "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * A long in milliseconds. A value of zero or less disables the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// EXTRA_SAVE_AFTER_EXPANDING is used as a boolean value...
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Holds the PlaylistStatus enum name on error and not-loaded broadcasts, letting receivers
	 * distinguish outcomes.
	 */
	public static final String EXTRA_STATUS = "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.ERROR";

	/**
	 * The status is persisted here under the key STATUS, written by setStatus and read by
	 * readStatus.
	 */
	private static final String PREFERENCES_NAME = "com.CyleRia.AssalaNasri.Audio97356.PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";

	// 24 hours
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * The last status set, kept in memory. It is volatile because onDestroy on the main thread
	 * reads it while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The PlaylistFile for the most recent load or save. The cancel path and onDestroy mark it
	 * cancelled.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	/**
	 * Assigned only in onStartCommand, and it remains true for the rest of this instance's life.
	 */
	private volatile boolean cancelRequested;

	/**
	 * Static, so it outlasts the service between requests. Load and expand overwrite it only when
	 * they succeed.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return Audio97356_PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio97356_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted status, so it answers even when no service instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;

		PlaylistStatus currentStatus =
				Audio97356_PlaylistManager.readStatus(context);

		if (currentStatus == PlaylistStatus.LOADING ||
			currentStatus == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;

		} // if

		return isLoadingOrExpanding;
	} // isLoadingOrExpanding(ContextWrapper)

	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;

		PlaylistStatus currentStatus = Audio97356_PlaylistManager.readStatus(context);

		if (currentStatus == PlaylistStatus.EXPANDING) {
			isExpanding = true;

		} // if

		return isExpanding;
	} // isExpanding(ContextWrapper)

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;

		PlaylistStatus currentStatus = Audio97356_PlaylistManager.readStatus(context);

		if (currentStatus == PlaylistStatus.SAVING ||
			currentStatus == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;

		} // if

		return isSavingOrExpanding;
	} // isSavingOrExpanding(ContextWrapper)

	/**
	 * Converts the enum name saved by setStatus with valueOf. A missing preferences file or key
	 * gives UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences =
				context.getSharedPreferences(PREFERENCES_NAME,
						ContextWrapper.MODE_PRIVATE);

		if (preferences != null) {
			if (preferences.contains(PREFERENCE_STATUS)) {
				status = PlaylistStatus.valueOf(
						preferences.getString(PREFERENCE_STATUS,
								PlaylistStatus.UNKNOWN.name()));

			} // if

		} // if

		return status;
	} // readStatus(ContextWrapper)

	/**
	 * The string passed to super becomes the name of the worker thread.
	 */
	public Audio97356_PlaylistManager() {
		super("Audio97356_PlaylistManager");

	} // Audio97356_PlaylistManager()

	@Override
	public void onCreate() {
		super.onCreate();

	} // onCreate()

	/**
	 * Called on the main thread before queuing, so a cancel can interrupt work already in progress
	 * on the worker thread. The cancel intent is still queued afterwards, and onHandleIntent
	 * ignores it. stopSelf leads to onDestroy, which cancels a running or pending store or
	 * expander.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				this.cancelRequested = true;

				if (this.store != null) {
					this.store.state = TaskState.CANCELLED;

				} // if

				if (this.expander != null) {
					this.expander.cancel();

				} // if

				this.stopSelf();

			} // if

		} // if

		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand(Intent, int, int)

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;

		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Persisting LOADING first makes isLoadingOrExpanding true for the duration of the
				// load.
				this.setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);

				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);

				if (fileName == null || "".equals(fileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.sendErrorBroadcast(fileName, null);

				} else {
					playlist = this.loadPlaylist(fileName, maxAgeMillisecs);

					// Checked once loadPlaylist returns. Any of these three signals replaces the
					// load's status with CANCELLED_LOADING.
					if (this.cancelRequested || (this.store != null && this.store.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.sendErrorBroadcast(fileName, null);

					} else {
						// Sends whatever status loadPlaylist set. For example, with
						// maxAgeMillisecs of 3,600,000 and a file two hours old, the diff is
						// 7,200,000, so the status is STALE and no playlist is returned.
						if (playlist == null) {
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

							this.sendBroadcast(broadcastIntent);

						} else {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();

								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is set before broadcasting, so a receiver
								// calling getCurrentPlaylist already gets it.
								Audio97356_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

								this.sendBroadcast(broadcastIntent);

							} // if

						} // if

					} // if

				} // if

			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);

				playlist = Audio97356_PlaylistManager.currentPlaylist;

				if (playlist == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.sendErrorBroadcast(null, null);

				} else {
					// Captured before playlist may be nulled or rebuilt, so error broadcasts can
					// still include the ID.
					String playlistID = playlist.getId();

					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;

					// The flag is skipped only for an empty name. A null name with the flag set
					// still reaches savePlaylist, which then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);

					} // if

					if (this.cancelRequested) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlist.getId());
						playlist = null;

					} else {
						Resources resources = this.getResources();

						if (resources == null) {
							playlist = null;

						} else {
							// Assigning a new expander to the field lets a cancel that arrives now
							// reach this build. It takes the current playlist's ID and name.
							this.expander =
									new PlaylistExpander(playlist.getId(), playlist.getName());

							String[] filenames = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] trackTypes = null;

							if (this.expander == null) {
								playlist = null;

							} else {
								filenames = resources.getStringArray(filesResID);
								titles = resources.getStringArray(titlesResID);
								descriptions = resources.getStringArray(descriptionsResID);
								trackTypes = resources.getStringArray(trackTypesResID);

								// Source, play order, repeat mode and owner carry over from the
								// current playlist, and the tracks from the four arrays are
								// appended. The built result becomes the new playlist.
								playlist = this.expander.setSource(playlist.getSource()).
										setPlayOrder(playlist.getPlayOrder()).
										setRepeatMode(playlist.getRepeatMode()).
										setOwner(playlist.getOwner()).
										addTracks(filenames, titles,
												descriptions, trackTypes).build();

							} // if

						} // if

					} // if

					// The expander may be left over from an earlier request.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel has already been reported above.
					} else if (this.expander == null || !this.expander.isCancelled()) {
						// A null result comes from missing resources or a null build result, and
						// is reported with the captured ID.
						if (playlist == null) {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.sendErrorBroadcast(null, playlistID);

						} else {
							this.setStatus(PlaylistStatus.EXPANDED);

							if (playlist != null) {
								Intent broadcastIntent = new Intent();

								broadcastIntent.setAction(
										BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audio97356_PlaylistManager.currentPlaylist =
										playlist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
										playlist.getId());

								this.sendBroadcast(broadcastIntent);

							} // if

							// Runs after the expanded broadcast. savePlaylist replaces EXPANDED
							// with SAVING and then SAVED or ERROR_SAVING, and sends its own
							// broadcast.
							if (saveAfterExpanding) {
								this.savePlaylist(playlist, filename);

							} // if

						} // if

					} else {
						// The expander reports it was cancelled, so the built result is dropped
						// and the static playlist keeps its old value.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlistID);

					} // if

				} // if

			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Uses whatever the static field holds. savePlaylist rejects a null playlist with
				// ERROR_SAVING.
				playlist = Audio97356_PlaylistManager.currentPlaylist;
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(playlist, fileName);

			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing.

			} // if

		} // if

	} // onHandleIntent(Intent)

	/**
	 * Yields a playlist only for a successful and fresh load. A store that ends cancelled but not
	 * failed sets no status here, and the caller's cancel check handles it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;

		this.store = new PlaylistFile();

		if (this.store != null) {
			try {
				// Taken before the load starts, so the age is relative to the request time.
				long now = System.currentTimeMillis();
				this.store.load(this, fileName);

				if (!this.store.isCancelled() && !this.store.isFailed()) {
					long diff = now - this.store.lastModified;

					// A negative diff, meaning a modification time in the future, is treated as
					// stale too. With maxAgeMillisecs 0, the check is skipped and any age passes.
					if (maxAgeMillisecs > 0 &&
							(diff < 0 || diff > maxAgeMillisecs)) {
						this.setStatus(PlaylistStatus.STALE);

					} else {
						playlist = this.store.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);

					} // if

				} else if (this.store.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);

				} // if

			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, since FileNotFoundException extends
				// IOException.
				this.setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);

			} // try

		} // if

		return playlist;
	} // loadPlaylist(String, long)

	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null ||
				fileName == null || "".equals(fileName)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.sendErrorBroadcast(fileName, null);

		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// Stored in the field so cancellation can reach it. onDestroy skips it while the
			// status is SAVING.
			this.store = new PlaylistFile(playlist);

			if (this.store == null) {
				return;

			} else {
				try {
					this.store.save(this, fileName);
					this.setStatus(PlaylistStatus.SAVED);

					// Inform caller the playlist was saved.
					Intent broadcastIntent = new Intent();

					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

					this.sendBroadcast(broadcastIntent);

				} catch (IOException e) {
					e.printStackTrace();

					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.sendErrorBroadcast(fileName, null);

				} // try

			} // if

		} // if

	} // savePlaylist(Playlist, String)

	/**
	 * commit is synchronous, so other components calling readStatus see the change as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences preferences = this.getSharedPreferences(
				PREFERENCES_NAME, ContextWrapper.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(PREFERENCE_STATUS, status.name());
				editor.commit();

			} // if

		} // if

	} // setStatus(PlaylistStatus)

	/**
	 * Reads the status field for EXTRA_STATUS. That is why each caller sets the status before
	 * calling this.
	 */
	private void sendErrorBroadcast(String fileName, String playlistID) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());

		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

		} // if

		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);

		} // if

		this.sendBroadcast(broadcastIntent);

	} // sendErrorBroadcast(String, String)

	/**
	 * A save in progress is left running so the write can complete. A running or pending load or
	 * expansion is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING &&
				this.store != null &&
				(this.store.isRunning() ||
						this.store.isPending())) {
			this.store.state = TaskState.CANCELLED;

		} // if

		if (this.expander != null &&
				(this.expander.isRunning() ||
						this.expander.isPending())) {
			this.expander.cancel();

		} // if

		super.onDestroy();

	} // onDestroy()

} // class
