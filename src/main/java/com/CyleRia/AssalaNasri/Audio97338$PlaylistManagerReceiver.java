/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, keeps the repeat and play-order settings the activity already had, is
 * handed to the audio service and redrawn. A failed load falls back to expanding from resources,
 * and an expansion error stops the progress spinner. Only the loaded case saves the playlist again
 * and refreshes the seek bar.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97338$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio97338 activity;

	public Audio97338$PlaylistManagerReceiver(Audio97338 activity) {
		super();
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced: true when the service has no
			// playlist or holds the old one, and then the new list is pushed to the service below.
			boolean pendingListSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// The modes are read before the swap, so the new playlist takes the activity's stored
			// settings rather than those it was built with.
			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlayOrder = activity.getPlaylistMode();
			// The manager's static current playlist; a null result leaves the activity unchanged.
			Playlist newPlaylist = Audio97338_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlayOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateIndicators();
				activity.savePlaylist();
				if (pendingListSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When this playlist is paused in the service, the current time is set blinking
				// again, which updateSeekBar does not do.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						activity.pauseFadeTimer();
					}
				}
			}
		} else if ("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// fall back to expanding playlist
			activity.expandPlaylist();
		} else if ("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean pendingListSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode savedRepeatMode = activity.getRepeatMode();
			PlayOrder savedPlayOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio97338_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlayOrder(savedPlayOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateIndicators();
				if (pendingListSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideProgressAction();
		} else if ("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.ERROR".equals(action)) {
			String extra = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
			if (extra != null) {
				// valueOf throws if the status string names no PlaylistStatus constant; only
				// ERROR_EXPANDING leads to an action.
				PlaylistStatus status = PlaylistStatus.valueOf(extra);
				switch (status) {
				case ERROR_EXPANDING :
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
