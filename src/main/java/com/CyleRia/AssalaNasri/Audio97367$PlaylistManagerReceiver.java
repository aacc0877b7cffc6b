/*
 * Reacts to the playlist manager's broadcasts by replacing the activity's playlist with the one
 * Audio97367_PlaylistManager.getPlaylist returns. It then rebinds the list, refreshes the mode
 * indicators and passes the list to the audio service. A loaded list is also sent back for saving
 * and the seek bar refreshed, while an expanded one ends the progress spinner. When no saved list
 * could be loaded, it asks the activity to expand one from resources, and that result arrives here
 * again as PLAYLIST_EXPANDED.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97367$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio97367 activity;

	public Audio97367$PlaylistManagerReceiver(
			Audio97367 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean synchronize = true;
			// && binds tighter than ||, so synchronize turns false when there is no service, or
			// when the service holds a list that does not match the one shown now; a service with
			// no list at all still gets the new one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				synchronize = false;
			}
			// Modes come from preferences, so the new list adopts the user's current shuffle and
			// repeat choices instead of whatever it was built with.
			RepeatMode repeatMode = activity.getRepeatMode(); 
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newList = Audio97367_PlaylistManager.getPlaylist();
			
			// A null list leaves the activity's playlist and views as they were.
			if (newList != null) {
				// activity.playlist is replaced before syncServicePlaylist runs, so that method
				// compares the service's list with the new list, not the old one.
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				Audio97367.syncServicePlaylist(activity, activity.playlist);
				Audio97367.bindListAdapter(activity, activity.getListView());
				Audio97367.updateModeIndicators(activity);
				// Only a loaded list is saved here; an expanded one is saved by the manager itself
				// because expandPlaylist sets SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				// synchronize was decided against the old list; when true, the service is handed
				// the new list again and refreshed.
				if (synchronize) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.refreshSeekBar();
		
				// Re-arms the elapsed-time blink when the service is paused on this list;
				// otherwise only a Paused broadcast starts it.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
					&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio97367.startTimeBlink(activity);
				}
			}
		}
		else if ("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved list available, the list is built from resource arrays instead;
			// expandPlaylist shows progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
			// arrives.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean synchronize = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
				synchronize = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode(); 
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist newList = Audio97367_PlaylistManager.getPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				Audio97367.syncServicePlaylist(activity, activity.playlist);
				Audio97367.bindListAdapter(activity, activity.getListView());
				Audio97367.updateModeIndicators(activity);
				if (synchronize) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no list came back, so the spinner started by expandPlaylist ends on
			// this broadcast either way.
			activity.hideProgress();
		}
		else if ("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved
		}
		else if ("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
			if (status != null)  {
				// STATUS must name a PlaylistStatus constant exactly or valueOf throws; only
				// ERROR_EXPANDING has an effect, ending the spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
