package com.CyleRia.AssalaNasri;

import static com.CyleRia.AssalaNasri.PlaylistStatus.*;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * Manager for loading, saving and expanding playlists
 * 
 * This class serves as a handler for the entry-point activities that send it
 * instructions for various operations.
 * 
 * The last successfully loaded or expanded playlist is kept in a static field
 * so that it stays accessible outside the service. To set it, use
 * `setCurrentPlaylist`.
 * 
 * The current status of the manager is stored in the shared preferences, so
 * it can be queried statically with `getStatus`.
 * 
 */
public class Audio97338_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile PlaylistFile store;				// File handler
	private volatile PlaylistExpander expander;			// Playlist expander
	private volatile PlaylistStatus status = UNKNOWN;	// Current manager status
	private volatile boolean cancelled;					// Flag for user cancellation
	/**
	 * Static and shared by every instance of this service. It is replaced only by a successful
	 * load or expansion or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;			// Current managed playlist object
	
	
	
	// Constructor
	public Audio97338_PlaylistManager() {
		
		// This name is given to the worker thread that runs onHandleIntent.
		super("Audio97338_PlaylistManager");

	}
	
	
	// Statically retrieve the current playlist
	static Playlist getCurrentPlaylist () {
	
		return currentPlaylist;
	
	}
	
	
	// Statically set the current playlist
	static void setCurrentPlaylist(Playlist playlist) {
	
		currentPlaylist = playlist;
	
	}
	
	
	// Statically retrieve the last status of this manager
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = UNKNOWN;
		// The default applies only when the key is missing. A stored string that is not a
		// PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(TAG_SHARED, MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(TAG_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString(
					TAG_STATUS, UNKNOWN.name()));
		}
		return status;
		
	}
	
	
	// Statically test whether the last expansion operation is active
	static boolean isExpanding (ContextWrapper contextWrapper) {

		// This reports the last persisted status, which can be left over from an earlier run
		// rather than a live task.
		return getStatus(contextWrapper) == EXPANDING;
	
	}
	
	
	// Statically test whether the last loading or expansion operation is active
	static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
		
		PlaylistStatus status = getStatus(contextWrapper);
		return status == LOADING || status == EXPANDING;
	
	}
	
	
	// Statically test whether the last saving or expansion operation is active
	static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
		
		PlaylistStatus status = getStatus(contextWrapper);
		return status == SAVING || status == EXPANDING;
		
	}
	
	
   /* **************************
	* PlaylistManager lifecycle *
	* **************************/
	@Override
	public void onCreate () {
		
		super.onCreate();

	}
	
	
	@Override
	public void onDestroy () {
		
		// Cancel running file and expansion tasks (a running save is left alone)
		if (this.status != SAVING && this.store != null) {
			if (this.store.isPending() || this.store.isRunning())
				this.store.state = TaskState.CANCELLED;
		}
		if (this.expander != null) {
			// Pending expanders are cancelled as well, so a build that has not started cannot
			// begin after destruction.
			if (this.expander.isRunning() || this.expander.isPending())
				this.expander.cancel();
		}
		
		super.onDestroy();
		
	}
	
	
    /**
     * Handle a queued command
     * 
     * (This method runs on the worker thread of the service)
     * 
     * @param intent 	Intent object that captures the command to handle
     */
	@Override
	protected void onHandleIntent (Intent intent) {
		
		// Only process if intent is specified
		if (null != intent) {
			final String action = intent.getAction();

			/*
			 * Load intent action
			 */
			if (ACTION_LOAD.equals(action)) {
				
				// The status is persisted first, so static queries see LOADING for the whole read.
				setStatus(LOADING);
				
				// Extract parameters
				String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the limit defaults to 86,400,000 ms (one day). A value
				// of 0 or less disables the age check.
				long cacheThreshold =
						intent.getLongExtra(
								EXTRA_MAX_AGE_MILLISECS, MILLISECS_DAY);

				// Only load if a file name is specified
				if (filename != null && ! "".equals(filename)) {

			        // Load the playlist from a local file
			        Playlist playlist = loadPlaylist(filename, cacheThreshold);
					
			        // If load task is cancelled, broadcast cancellation
			        if (cancelled ||
							(this.store != null && this.store.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled()))
					{
			        	
						setStatus(CANCELLED_LOADING);
						
						// Broadcast an error message
						broadcastError(filename, null);
					}
			        
			        // If load task failed, broadcast loading failure
			        else if (playlist == null) {
			        	
						// Broadcast information that the playlist could not be loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(CATEGORY_DEFAULT);
						// The status here is the one loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);

			        } else {
			        	
			        	// If the playlist is valid, broadcast the loaded playlist
				        if (playlist != null) {
				        	
							// If playlist loaded, send an update broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(CATEGORY_DEFAULT);
							// The static playlist is set before sending, so receivers reading
							// getCurrentPlaylist get the loaded one.
							Audio97338_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
				        }
			        }

				} else {
					// Reached for a null or empty name. A null name adds no file name extra to the
					// error broadcast.
					setStatus(ERROR_LOADING);

					// Broadcast an error message
					broadcastError(filename, null);
				}
		        
			/*
			 * Expand intent action
			 */
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(EXPANDING);
				
				// Extract parameters
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String id = playlist.getId();
					// Each id is 0 when its extra is missing. getStringArray throws
					// Resources.NotFoundException for an id naming no array, so all four extras
					// are required.
					int fileListId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleListId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionListId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeListId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					
					// Call playlist expansion operations
					final Playlist newPlaylist;
					
					// If the service is cancelled, broadcast cancellation
					if (this.cancelled) {
						
						setStatus(CANCELLED_EXPANDING);
						
						// Broadcast an error message
						broadcastError(null, playlist.getId());
						newPlaylist = null;
						
					} else if (playlist == null) {
						
						newPlaylist = null;
					
					} else {
						Resources resources = getResources();
						if (resources != null) {
							
							// Create the expander for the input playlist
							this.expander = new PlaylistExpander(
									playlist.getId(), playlist.getName());
							if (this.expander != null) {
								
								// Get the required resources
								String[] files = resources.getStringArray(
										fileListId);
								String[] titles = resources.getStringArray(
										titleListId);
								String[] descriptions = resources.getStringArray
										(descriptionListId);
								String[] trackTypes = resources.getStringArray
										(trackTypeListId);
	
								// Construct the expanded playlist
								newPlaylist =
										this.expander
											.setSource(playlist.getSource())
											.setPlayOrder(playlist.getPlayOrder())
											.setRepeatMode(playlist.getRepeatMode())
											.setOwner(playlist.getOwner())
											.addTracks(files, titles,
													descriptions, trackTypes)
											.build();
							} else newPlaylist = null;

						} else newPlaylist = null;
					}
					
					// If the task is stopped in the middle, broadcast cancellation
					boolean isCancelled =
							this.expander != null && this.expander.isCancelled();
					
					// If task is not cancelled, send an update broadcast
					if (status == CANCELLED_EXPANDING) {
						// The cancel has already been reported above.
					} else if (isCancelled) {
						
						setStatus(CANCELLED_EXPANDING);
						
						// Broadcast an error message
						broadcastError(null, id);

					} else if (newPlaylist == null) {
						
						setStatus(ERROR_EXPANDING);
						
						// Broadcast an error message
						broadcastError(null, id);
						
					} else {
						
						setStatus(EXPANDED);
						
						// If playlist loaded, send an update broadcast
						if (newPlaylist != null) {
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(CATEGORY_DEFAULT);
		
							// The current playlist is replaced before the broadcast goes out.
							Audio97338_PlaylistManager.currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							
							sendBroadcast(broadcastIntent);
						}
		
						// Check if the file is not empty and if saving is requested
						String filename =
								intent.getStringExtra(EXTRA_FILENAME);
						// A null file name is not excluded here, because "".equals(null) is false.
						// savePlaylist rejects it and reports ERROR_SAVING.
						boolean save = ! "".equals(filename) &&
									   intent.getBooleanExtra
									   	(EXTRA_SAVE_AFTER_EXPANDING, false);
						if (save)
							savePlaylist(newPlaylist, filename);
					}
									
				} else {
					setStatus(ERROR_EXPANDING);
					
					// Broadcast an error message
					broadcastError(null, null);
				}
				
		        
			/*
			 * Save intent action
			 */
			} else if (ACTION_SAVE.equals(action)) {

				setStatus(SAVING);

				// Saves the static current playlist. A null playlist or a missing name ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra
			   		(EXTRA_FILENAME));

		        
			/*
			 * Cancel intent action
			 */
			} else if (ACTION_CANCEL.equals(action)) {
				
				// Cancellation is handled in onStartCommand
				
			}
		}
		
		return;
	}
	
	
    /**
     * Handle service start commands
     * 
     * (A cancel command sets the cancellation flag, cancels the running
     * tasks and stops the service)
     * 
     * @param intent 	Intent object that carries the command
     * @param flags 	Start flags
     * @param startId	Identifier of this start request
     */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		
		// Check the requested action and perform corresponding operations
		if (intent != null) {
			// This runs on the main thread ahead of the queue, so a cancel can reach tasks already
			// running on the worker. The cancel intent itself is still queued and ignored there.
			String action = intent.getAction();
			
			/*
			 * Cancel instruction
			 */
			if (ACTION_CANCEL.equals(action)) {
				
				// Set the flag to cancel execution
				this.cancelled = true;
				
				// If the loader is active, stop it
				if (this.store != null)
					this.store.state = TaskState.CANCELLED;
				
				// If the expander is active, stop it
				if (this.expander != null)
					this.expander.cancel();
				
				// Stop the service
				stopSelf();
			}
		}
		
		// The super call enqueues the intent for onHandleIntent. Without it no command would run.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
   /**
    * Load a playlist file
    * 
    * The playlist is only read if the file is not older than the given
    * maximum age.
    * 
    * @param filename	The name of the file to load the playlist from
    * @param maxAge		The maximum age of the file in milliseconds, or 0 or
    * 					less for no limit
	 * @return the loaded playlist, or NULL if the playlist could not be loaded
	 * 		   or is stale
    */
	private Playlist loadPlaylist (String filename, long maxAge) {
		
		// Playlist cache object
		Playlist playlist = null;
		
		// Initialize the store
		this.store = new PlaylistFile();
		if (this.store != null) {
			
			try {
				// Save the current time stamp for comparison with last modified
				long timestamp = System.currentTimeMillis();
				
				// Load the playlist file
				this.store.load(this, filename);
	
				// If loading was neither cancelled nor failed, check the cache age
				if ( ! this.store.isCancelled() && ! this.store.isFailed()) {
					
					// A future modification time gives a negative age, which counts as stale when
					// a limit is set. For example, a limit of 3,600,000 ms and an age of 7,200,000
					// ms give STALE and a null result.
					long age = timestamp - this.store.lastModified;
					
					// Check if a cache age is specified
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						
						// Cache needs refresh
						setStatus(STALE);
					}
					
					else {
						// Read the file
						playlist = this.store.getPlaylist(this);
						
						// Set a success status
						setStatus(FRESH);
					}
				} else if (this.store.isFailed()) {
					setStatus(ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				// Set error status
				setStatus(NOT_FOUND);
				
			} catch (IOException e) {
				// Reached only for I/O errors other than a missing file, which the earlier catch
				// handles.
				e.printStackTrace();
				
				// Set error status
				setStatus(ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
   /**
    * Save a playlist object to disk
    * 
    * @param playlist The playlist to serialize
    * @param filename	The name of the file to save the playlist in
    */
	private void savePlaylist (Playlist playlist, String filename) {
		
		// Only process data if they exist and are valid
		if (playlist != null && filename != null && ! "".equals(filename)) {
			
			setStatus(SAVING);

			// Set the playlist store with the specified file
			this.store = new PlaylistFile(playlist);
			if (this.store == null)
				return;

			try {
				// Write the specified file
				this.store.save(this, filename);
				
				// Reached only when save completed without throwing.
				setStatus(SAVED);
				
				// Broadcast playlist saved event
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				
				return;
				
			} catch (IOException e) {
				// Execution continues to the ERROR_SAVING status and error broadcast.
				e.printStackTrace();
			}
		}

		// If an error occurred, broadcast an error message
		setStatus(ERROR_SAVING);
		broadcastError(filename, null);
		
	}
	
	
   /**
    * Update this manager's status
    * 
    * This method sets the status of the manager to a specified value and
    * stores it in the shared preferences.
    * 
    * @param status	The new status
    */
	private void setStatus (PlaylistStatus status) {
		
		// Update this manager's status
		this.status = status;
		
		// Update the shared preferences file
		SharedPreferences sharedPrefs =
				getSharedPreferences(TAG_SHARED, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(TAG_STATUS, status.name());
				// A synchronous commit makes the new status visible to the next getStatus call. It
				// runs on the worker thread, so blocking is acceptable.
				editor.commit();
			}
		}
	}
	
	
   /**
    * Broadcast an error message to all components
    * 
    * This method broadcasts the current status of the manager together with
    * the concerned file name and playlist id, if given.
    * 
    */
	private void broadcastError (String filename, String playlistId) {
		
		// Broadcast information that there was an error
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(CATEGORY_DEFAULT);
		// The broadcast sends the field status, so callers update it first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
	
	
	/**
	 * Tag constants
	 */
	// Operation request messages
	private static final String ACTION_LOAD = "com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.LOAD";
	/**
	 * The class-specific segment keeps these action names distinct from those of other manager
	 * classes. The extra keys are common to them.
	 */
	private static final String ACTION_SAVE = "com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.CANCEL";

	// Broadcast messages
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR =
			"com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.ERROR";
	
	// Parameters extras
	private static final String EXTRA_FILENAME =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Intent categories
	private static final String CATEGORY_DEFAULT = Intent.CATEGORY_DEFAULT;
	
	// Shared preference storage tags
	private static final String TAG_SHARED =
			"com.CyleRia.AssalaNasri.Audio97338.PlaylistManager";
	/**
	 * The key lives inside this class's own preferences file.
	 */
	private static final String TAG_STATUS = "STATUS";
	
	// Required time constants
	private static final long MILLISECS_DAY = 24 * 60 * 60 * 1000L;

}
