package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs LOAD, EXPAND and SAVE one at a time on a worker thread. CANCEL is acted on in
 * onStartCommand on the main thread, because a queued CANCEL would otherwise only run after the
 * work it is meant to stop.
 */
public class Audio97238_PlaylistManager extends IntentService {
	/**
	 *	Playlist object<br/>
	 *	Shared by all instances of this service<br/>
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * The fields below are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelRequested;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio97238_PlaylistManager() {
		super("Audio97238_PlaylistManager");
	}
	
	/**
	 * Returns the currently loaded playlist
	 * @return currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist from the file specified by @param filename.<br/>
	 * Calls the PlaylistFile.load(ContextWrapper, filename) method to do the actual read,<br/>
	 * then uses PlaylistFile.getPlaylist(Context context) to deserialise<br/>
	 * the data into a Playlist object.<br/>
	 * @see PlaylistFile#getPlaylist(Context)<br/>
	 * @param filename - full name and path of file
	 * @param maxAgeThresholdMilliseconds - files older than this number of milliseconds will not be loaded;
	 * 	a value of zero or less disables the check
	 * @return the loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeThresholdMilliseconds) {
		// Stays null when the load is cancelled, fails, is stale, or the file is missing. The
		// status written on each path tells these cases apart.
		Playlist loadedPlaylist = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// The time is taken before the read, so the time the load takes does not count
				// toward the file's age.
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled store writes no status here, so the status stays LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					final long age = now - store.lastModified;
					// A negative age means a timestamp in the future, and that file is treated as
					// stale. Example: with the default threshold of 86,400,000 ms, a file written
					// 25 hours ago has an age of 90,000,000 ms and is STALE.
					if (maxAgeThresholdMilliseconds <= 0 || (age >= 0L && age <= maxAgeThresholdMilliseconds)) {
						loadedPlaylist = store.getPlaylist(this);
						this.writeStatus(PlaylistStatus.FRESH);
					} else {
						this.writeStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					this.writeStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fe) {
				this.writeStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				this.writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * Reads the last stored status from the shared preferences
	 * @return PlaylistStatus
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String state = PlaylistStatus.UNKNOWN.name();
		// This name must match the one in writeStatus, or readers will always see UNKNOWN.
		String prefsName = "com.CyleRia.AssalaNasri.Audio97238.PlaylistManager";
		final SharedPreferences sharedPreferences = cw.getSharedPreferences(prefsName, MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				state = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored text is not the name of a
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(state);
			}
		}	
		return status;
	}
	
	/**
	 * Sets the currently loaded playlist
	 */
	static void setCurrentPlaylist(final Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * Serialises the @param PL Playlist object to the file filename.<br/>
	 * If PL is a null object reference or filename is empty, an error<br/>
	 * is broadcast.<br/>
	 * Calls the PlaylistFile.save(ContextWrapper, filename) method to do the actual write.<br/>
	 * @see PlaylistFile#save(ContextWrapper, String)<br/>
	 * @param PL - Playlist object to be serialised<br/>
	 * @param filename - full name and path of file
	 */
	private void savePlaylist(final Playlist pl, final String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			// SAVING is written again here because the EXPAND path reaches this method with the
			// status set to EXPANDED.
			this.writeStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(pl);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				this.writeStatus(PlaylistStatus.SAVED);
				final Intent i = new Intent();
				i.setAction("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
				this.sendBroadcast(i);
				return;
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}	
		// Reached for a null playlist, a null or empty filename, or an IOException. The broadcast
		// filename may be null.
		this.writeStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Stores the status in this service and in the shared preferences
	 */
	private void writeStatus(final PlaylistStatus value) {
		status = value;
		String prefsName = "com.CyleRia.AssalaNasri.Audio97238.PlaylistManager";
		final SharedPreferences sharedPreferences = this.getSharedPreferences(prefsName, MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				// commit writes synchronously, so readStatus called from another component sees
				// the new value at once.
				editor.commit();
			}
		}	
	}
	
	
	/**
	 * Broadcasts an error carrying the current status
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent i = new Intent();
		i.setAction("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the last status written, so callers write the status before broadcasting.
		i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(i);
	}

	/**
	 * 
	 * @return true if the playlist is being expanded
	 */
	static boolean isExpanding(final ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * 
	 * @return true if the playlist is being loaded or expanded
	 */
	static boolean isLoading(final ContextWrapper cw) {
		final PlaylistStatus ls = readStatus(cw);
		// EXPANDING also counts as loading.
		return (ls == PlaylistStatus.LOADING || ls == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * 
	 * @return true if the playlist is being saved or expanded
	 */
	static boolean isSaving(final ContextWrapper cw) {
		final PlaylistStatus ls = readStatus(cw);
		// EXPANDING also counts as saving.
		return (ls == PlaylistStatus.SAVING || ls == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store is left running while the status is SAVING, so a save in progress is not marked
		// cancelled.
		if (this.status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.action.LOAD".equals(action)) {
				this.writeStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
				// The default is 24*60*60*1000 = 86,400,000 ms, one day. This product fits in an
				// int.
				final long maxAgeThresholdMilliseconds = intent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				if (filename != null && !"".equals(filename)) { 
					final Playlist pl = loadPlaylist(filename, maxAgeThresholdMilliseconds);
					// Cancellation is checked before the result, so a playlist loaded just as
					// CANCEL arrived is dropped.
					if (cancelRequested || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
						this.writeStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (pl != null) {
						if (pl != null) {
							final Intent i = new Intent();
							i.setAction("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is set before the broadcast, so receivers that call
							// getCurrentPlaylist see the new one.
							Audio97238_PlaylistManager.setCurrentPlaylist(pl); 
							i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(i);
						}
					} else {
						final Intent i = new Intent();
						i.setAction("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(i);
					}
				} else {
					this.writeStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.action.EXPAND".equals(action)) {
				this.writeStatus(PlaylistStatus.EXPANDING);
				final Playlist pl = getCurrentPlaylist();
				if (pl != null) {
					final String plId = pl.getId();
					// The resource ids default to 0. getStringArray throws
					// Resources.NotFoundException for an id that does not exist.
					final int filesResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descResId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trTpResId =  intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
					boolean bWriteToFile = false;
					// A null filename also passes this check. savePlaylist later rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						bWriteToFile = intent.getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					Playlist expandedPl = null;
					if (cancelRequested) {
						this.writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						expandedPl = null;
						this.broadcastError(null, pl.getId());
					} else if (pl != null) {
						final Resources r = getResources();
						if (r != null) {
							// The builder reuses the current id and name, so the expanded playlist
							// replaces the current one under the same id.
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							if (expander != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descResId);
								final String[] trackTypes = r.getStringArray(trTpResId);
								// Copy the current playlist's settings and add the tracks from the resources
								expandedPl = expander
												.setSource(pl.getSource())
												.setPlayOrder(pl.getPlayOrder())
												.setRepeatMode(pl.getRepeatMode())
												.setOwner(pl.getOwner())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							}
						}
					}
					// This check runs after build, so a cancel that arrives during the build
					// discards the result.
					if ((expander != null && expander.isCancelled())) {
						this.writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, plId);
					} else if (expandedPl != null) {
						this.writeStatus(PlaylistStatus.EXPANDED);
						if (expandedPl != null) {
							final Intent i = new Intent();
							i.setAction("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is set before the broadcast, for the same reason as
							// after a load.
							Audio97238_PlaylistManager.setCurrentPlaylist(expandedPl); 
							i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", expandedPl.getId());
							this.sendBroadcast(i);
						}
						if (bWriteToFile) {
							// The save runs after the EXPANDED broadcast. The status then moves to
							// SAVING, then to SAVED or ERROR_SAVING.
							savePlaylist(expandedPl, filename);
						}
					} else if (!cancelRequested) {
						this.writeStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, plId);
					}
				} else {
					this.writeStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.action.SAVE".equals(action)) { 
				this.writeStatus(PlaylistStatus.SAVING);
				final Playlist pl = getCurrentPlaylist();
				final String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
				savePlaylist(pl, filename);
			} else if ("com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.action.CANCEL".equals(action)) {
				// nop, cancelling is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null && "com.CyleRia.AssalaNasri.Audio97238.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// The flag is never cleared, so LOAD and EXPAND intents handled later by this same
			// instance report a cancel.
			cancelRequested = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// super.onStartCommand is still called below, so the CANCEL intent is also queued and
			// reaches onHandleIntent, where it does nothing.
			stopSelf();
		}

		return super.onStartCommand(intent,flags,startId);
	}
}
