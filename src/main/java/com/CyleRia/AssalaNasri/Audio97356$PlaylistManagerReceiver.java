/*
 * Reacts to results from the playlist manager service. After LOADED or EXPANDED it adopts
 * Audio97356_PlaylistManager.getCurrentPlaylist() as the activity's playlist. It reapplies the
 * repeat and order modes stored in preferences, hands the playlist to the audio service and
 * redraws the list. LOADED also saves the playlist and refreshes the seek bar. NOT_LOADED starts
 * an expansion from resources. An ERROR carrying ERROR_EXPANDING clears the refresh spinner. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97356$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio97356 activity;
	
	public Audio97356$PlaylistManagerReceiver(Audio97356 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist. It is also true when the service has no playlist yet.
			boolean ourPlaylistIsPlaying = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// The stored modes are read before the swap and forced onto the loaded playlist, so
			// the loaded playlist cannot override the user's choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
            Playlist loadedPlaylist = Audio97356_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// syncServicePlaylist carries the service's current index and playback state into
				// the new playlist before the list is drawn from it, so the highlighted row
				// matches what is playing.
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
		    	activity.updateModeIndicators();
		    	// Saving right after loading writes the playlist back with the reapplied modes.
		    	activity.savePlaylist();
		    	
				if (ourPlaylistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// This runs after updateSeekBar. A paused track of this playlist resumes blinking
				// its elapsed time, because blinking state is not kept across the playlist swap.
				boolean isPaused = (activity.audioService != null && activity.isPlayingOurPlaylist() && activity.audioService.getState() == PlaybackState.Paused);
				if (isPaused) {
					activity.startPositionIndicator();
				}
			}
		} else if ("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist exists, so the playlist is rebuilt from the resource
			// arrays. Its result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This follows the same steps as PLAYLIST_LOADED but neither saves nor touches the
			// seek bar; the manager was asked to save after expanding.
			boolean ourPlaylistIsPlaying = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
            Playlist loadedPlaylist = Audio97356_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
		    	activity.updateModeIndicators();
		    	
				if (ourPlaylistIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The spinner started by expandPlaylist is cleared even when no playlist was
			// delivered.
			activity.hideProgressIndicator();
		} else if ("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String status = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
	    	if (status != null) {
	    		// valueOf throws for a status name that PlaylistStatus does not define. Other
	    		// error statuses are ignored.
	    		PlaylistStatus s = PlaylistStatus.valueOf(status);
	    		switch (s) {
	    			case ERROR_EXPANDING:
	        			activity.hideProgressIndicator();
	    				break;
	    			default:
	    				break;
	    		}
	    	}
		}
	}
}
