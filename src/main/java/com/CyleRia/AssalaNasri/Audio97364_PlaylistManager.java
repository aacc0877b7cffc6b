package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread and
 * reports each result by broadcast. CANCEL is taken in onStartCommand so it acts before queued
 * work.
 */
public class Audio97364_PlaylistManager extends IntentService {
	
	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller in
	 * the process through getPlaylist and setPlaylist.
	 */
	private static Playlist playlist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch these fields
	 * while the worker thread uses them.
	 */
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	/**
	 * Once set, this flag is never cleared, so later LOAD and EXPAND requests on the same instance
	 * also report as cancelled.
	 */
	private volatile boolean cancelRequested;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Default constructor that specifies the name of this Worker Thread.
	 */
	public Audio97364_PlaylistManager() {
		super("Audio97364_PlaylistManager");
	}
	
	/**
	 * Retrieve the status of the most recent queued operation.
	 */	
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This preferences file and the "STATUS" key must match setStatus, or readers will only
		// ever see UNKNOWN.
		SharedPreferences preferences = context.getSharedPreferences("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager", MODE_PRIVATE);
		
		// valueOf throws if the stored name is no longer a PlaylistStatus constant, for example
		// after a constant is renamed.
		if (preferences != null) {

			// Retrieve the most recent status value from the shared preferences
			if (preferences.contains("STATUS"))
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			
		}
		
		return status;
	}

	/**
	 * Take the current available playlist.
	 */
	static Playlist getPlaylist() {
		
		return playlist;
		
	}
	
	/**
	 * Provide a loaded playlist to be used by this class.
	 */
	static void setPlaylist(Playlist playlist) {
		
		Audio97364_PlaylistManager.playlist = playlist;
		
	}
	/**
	 * Checks whether or not the current operation is expanding Tracks in the
	 * current Playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		
		return (getStatus(context) == PlaylistStatus.EXPANDING);
		
	}
	
	/**
	 * Checks whether or not we are currently loading or expanding a Playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		
	}
	
	/**
	 * Checks whether we are currently saving or expanding a Playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		
	}
	
	/**
	 * Load a Playlist file from the designated location and populate
	 * the Playlist object that can then be used within the Application.
	 * 
	 * @param filename Playlist filename to load
	 * @param maxage Allowed Playlist age in milliseconds (current time - last modified time).
	 * Specify 0 to indicate "no maximum age".
	 */
	private Playlist loadPlaylist(String filename, long maxage) {

		Playlist playlist = null;
		
		// Creating a new object also resets the member status to a "not cancelled" state
		storage = new PlaylistFile();
		
		if (storage != null) {
			
			try {
				
				// Establish the reference time against which Playlist age will be checked
				long referenceTime = System.currentTimeMillis();
				
				// Load the Playlist information into the PlaylistFile member variables
				storage.load(this, filename);
				
				// A cancelled load sets no status here; the caller reports the cancel.
				if (!storage.isCancelled() && !storage.isFailed()) {
				
					// Calculate the age of the Playlist in milliseconds by looking at its last modified time
					long elapsed = referenceTime - storage.lastModified; 
					
					// If a maximum age has been specified, check against that, otherwise just
					// take whatever is available
					if (maxage <= 0 || elapsed >= 0 && elapsed <= maxage) {
					
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
					} else {
						
						// A stale file is never read, so the caller gets null and a
						// PLAYLIST_NOT_LOADED broadcast carrying STALE.
						setStatus(PlaylistStatus.STALE);
						
					}		
				
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			
			} catch (FileNotFoundException e) {
				
				setStatus(PlaylistStatus.NOT_FOUND);
			
			} catch (IOException e) {
				
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				
			}
			
		}
		
		return playlist;
		
	}
	
	/**
	 * Save the provided Playlist in a file with the specified name. This name should be the simple
	 * filename only, without any other path specification.
	 * 
	 * @param name The filename to use when serializing the Playlist instance.
	 * @param playlist The Playlist instance to serialize.
	 */
	private void savePlaylist(Playlist playlist, String name) {
		
		// A null or empty name, or no playlist, skips the save and falls through to the
		// ERROR_SAVING broadcast below.
		if (playlist != null && name != null && !"".equals(name)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			// Serialize the Playlist to the specified filename in persistent storage
			storage = new PlaylistFile(playlist);

			if (storage == null)
				return;

			try {
				
				storage.save(this, name);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast the successful save operation
				Intent communication = new Intent();
				communication.setAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_SAVED");
				communication.addCategory(Intent.CATEGORY_DEFAULT);
				communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", name);
				sendBroadcast(communication);
				
				// Return here so that a successful save does not reach the error broadcast at the
				// end of the method.
				return;
				
			} catch (IOException e) {
				
				// Print an error to the log and signal back with an error response before bailing out
				e.printStackTrace();
				
			}
			
		}

		// Reached when the input is rejected or save throws IOException. The ERROR broadcast
		// carries the name, which may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(name, null);
		
	}
	
	/**
	 * Set the current status and save it in the Preferences under a predefined key. This status
	 * can then be retrieved externally using getStatus().
	 * 
	 * @param status New Playlist status.
	 */
	private void setStatus(PlaylistStatus status) {
		
		// Remember the current status in a member variable
		this.status = status;
		
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager", MODE_PRIVATE);
		
		if (preferences != null) {
			
	        SharedPreferences.Editor editor = preferences.edit();
	        
	        if (editor != null) {
				
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so getStatus called from another context reads the
				// new value once this returns.
				editor.commit();
				
	        }
			
		}
		
	}
	
	private void broadcastError(String filename, String playlist) {

		// Broadcast the error state
        Intent communication = new Intent();
        communication.setAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.ERROR");
        communication.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the member status, so setStatus must be called before this method for the
        // broadcast to carry the right state.
        communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null)
        	communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
        
        if (playlist != null)
        	communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlist);
        
		sendBroadcast(communication);

	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		
		// A running save is left to finish, so that destroying the service does not cancel a write
		// part way through.
		if (status != PlaylistStatus.SAVING) {

			// Cancel any file processing that is still in progress
			if (storage != null && (storage.isPending() || storage.isRunning()))
				storage.state = TaskState.CANCELLED;		
			
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
			
		super.onDestroy();
				
	}
	
	/**
	 * Service has been requested to handle an Intent with a well-defined action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {

			String action = intent.getAction();
			
			if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.LOAD".equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
				// Default maximum age is 86400000 ms, which is 24 hours. Pass 0 or less to accept
				// a playlist of any age.
				long maxage = intent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null && !"".equals(filename)) {
					
					Playlist playlist = loadPlaylist(filename, maxage);
				
					// Only proceed with any cleanup or broadcasting if we weren't cancelled
					if (cancelRequested || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					
					} else {
					
						if (playlist != null) {

							// Depending on success or failure, respond with the matching broadcast

							if (playlist != null) {
								
								Intent communication = new Intent();
								communication.setAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_LOADED");
								communication.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast, so
								// receivers that call getPlaylist see the new one.
								Audio97364_PlaylistManager.playlist = playlist;
								communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(communication);
								
							}
							
						} else {
							
							Intent communication = new Intent();
							communication.setAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							communication.addCategory(Intent.CATEGORY_DEFAULT);
					        // STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND or
					        // ERROR_LOADING.
					        communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
					        communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(communication);
							
						}
						
					}
					
				} else {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
				}
				
			} else if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = getPlaylist();
				
				if (playlist != null) {
				
					String playlistId = playlist.getId();
					
					// Check to see if we have resource/id values for String arrays which should replace
					// the Track data which was defined in the Playlist
					int replacementFilesId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
					int replacementTitlesId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
					int replacementDescriptionsId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int replacementTrackTypesId = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String expandedFilename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, so saving can still be requested;
					// savePlaylist then rejects the null name and broadcasts ERROR_SAVING.
					boolean savePlaylist = !"".equals(expandedFilename) && intent.getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);				
				
					Playlist expandedPlaylist = null;
						
					// Only proceed with any cleanup or broadcasting if we weren't cancelled
					if (cancelRequested) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					
					} else if (playlist != null) {

						// Obtain access to the resources to use while replacing data
						Resources resources = getResources();
						
						if (resources != null) {
							
							// Create a new expander to operate out of this Playlist
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							
							String[] replacementFiles = null;
							String[] replacementTitles = null;
							String[] replacementDescriptions = null;
							String[] replacementTrackTypes = null;
							
							if (expander != null) {
								
								replacementFiles = resources.getStringArray(replacementFilesId);
								replacementTitles = resources.getStringArray(replacementTitlesId);
								replacementDescriptions = resources.getStringArray(replacementDescriptionsId);
								replacementTrackTypes = resources.getStringArray(replacementTrackTypesId);
								
								expandedPlaylist =
									expander
									.setSource(playlist.getSource())
									.setPlayOrder(playlist.getPlayOrder())
									.setRepeatMode(playlist.getRepeatMode())
									.setOwner(playlist.getOwner())
									.addTracks(replacementFiles, replacementTitles, replacementDescriptions, replacementTrackTypes)
									.build();

							}
							
						}
						
					}
					
					// expander is a field, so one left over from an earlier cancelled request also
					// causes this branch to report CANCELLED_EXPANDING.
					if (expander == null || !expander.isCancelled()) {

						if (expandedPlaylist != null) {
										
							// Depending on success or failure, respond with the matching broadcast
							
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expandedPlaylist != null) {
								
								// Broadcast the successful Playlist setup
								Intent communication = new Intent();
								communication.setAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								communication.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast, and before
								// any save, so readers see the expanded version.
								Audio97364_PlaylistManager.playlist = expandedPlaylist;
								communication.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(communication);
								
							}
								
							// Saving changes the status to SAVING and then to SAVED or
							// ERROR_SAVING, so EXPANDED does not remain the final status.
							if (savePlaylist) {
								
								// Serialize the expanded Playlist to the file specified in the expanded filename.
								savePlaylist(expandedPlaylist, expandedFilename);
								
							}
							
						} else if (!cancelRequested) {
							
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
							
						}
						
					} else {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					}
					
				} else {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				}
				
			} else if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.SAVE".equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
				
				// Attempt to save the current Playlist to the specified location
				savePlaylist(getPlaylist(), filename);
				
			} else if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.CANCEL".equals(action))
				;
			
		}
		
	}
		
	/**
	 * Cancel requests are handled here at once, rather than waiting in the worker queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Only CANCEL is handled early. Every intent, CANCEL included, is still passed to super
		// and queued, where onHandleIntent ignores CANCEL.
		if (intent != null && "com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			
			cancelRequested = true;
			
			if (storage != null)
				storage.state = TaskState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
				
			// stopSelf ends the service; IntentService then stops its worker looper, so requests
			// still queued are not processed.
			stopSelf();
			
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
