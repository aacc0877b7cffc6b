/*
 * Reacts to playlist manager broadcasts for the player activity. On a loaded or expanded playlist
 * it takes the manager's stored playlist, applies the repeat and shuffle modes from preferences,
 * syncs it with the audio service, redraws the list and mode indicators, and passes the new list
 * to the service when the service held no playlist or a matching one. A failed load falls back to
 * building the playlist from resources, and a finished expansion or an expansion error hides the
 * refresh spinner. A loaded playlist is saved back here, while an expanded one is not.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97348$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio97348 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// previous list; a service with no playlist also counts as following this screen.
			boolean isServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			// A null stored playlist skips the whole update, leaving the old list on screen.
			Playlist savedPlaylist = Audio97348_PlaylistManager.getPlaylist();
			if (savedPlaylist != null) {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				// Unless the service holds an unrelated list, this call already hands the new
				// playlist to the service; the isServicePlaylist step below repeats that for the
				// matching case.
				Audio97348.syncServicePlaylist(activity, activity.playlist);

				Audio97348.updateListFor(activity, activity.getListView());
				Audio97348.updateModeIndicators(activity);

				activity.savePlaylist();

				// AudioService also needs the updated playlist
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				// updateSeekBar does not start the blink, so a list that loads while the service
				// is paused on it restarts the blinking time here.
				if (activity.audioService != null && activity.isPlayingPlaylist() && 
						activity.audioService.getState() == PlaybackState.Paused) {
					Audio97348.startProgressBlink(activity);
				}
			}
		} else if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the list is rebuilt from the bundled resource arrays.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same sequence as the loaded case, but without saving the playlist afterwards.
			boolean isServicePlaylist = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist savedPlaylist = Audio97348_PlaylistManager.getPlaylist();
			if (savedPlaylist != null) {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);

				Audio97348.syncServicePlaylist(activity, activity.playlist);

				Audio97348.updateListFor(activity, activity.getListView());
				Audio97348.updateModeIndicators(activity);
				
				// AudioService also needs the updated playlist
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no playlist was stored, so the spinner started by expandPlaylist
			// stops in either case.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatusString = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
			if (playlistStatusString != null) {
				// valueOf throws for a status name outside PlaylistStatus.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);

				switch (playlistStatus) {
				// Only an expansion error has a visible effect; any other status leaves the screen
				// unchanged.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}    	
	}

	public Audio97348$PlaylistManagerReceiver(Audio97348 activity) {
		this.activity = activity;
	}
}
