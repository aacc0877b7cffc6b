/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the owner's, takes the stored shuffle and repeat settings, and is synced to the service and
 * redrawn. A failed load triggers expansion from resources. The playlist itself comes from the
 * manager's static current-playlist slot, not from the intent. Errors are decoded from a status
 * name, and only an expansion error has an effect: it hides the spinner.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97359$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio97359 owner;

	public Audio97359$PlaylistManagerReceiver(Audio97359 audio) {
		super();
		owner = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the owner's playlist is replaced: it is true when the service has no
			// playlist or is on the old one, which allows the new playlist to be pushed to it
			// below.
			boolean serviceIsPlayingOld = (owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService
			    .getPlaylist().matches(owner.playlist)));
			// Modes are read from preferences before the swap and applied to the new playlist, so
			// the stored settings win over whatever the loaded playlist carried.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playlistMode = owner.getPlaylistMode();
			Playlist newPlaylist = Audio97359_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				owner.playlist = newPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playlistMode);
				owner.syncPlaylist(owner.playlist);
				owner.updateList(owner.getListView());
				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());
				// Only the load branch saves; expansion is requested with SAVE_AFTER_EXPANDING
				// set.
				owner.savePlaylist();
				if (serviceIsPlayingOld) {

					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}

				owner.updateSeekBar();
				// A paused service on this playlist gets the blinking elapsed time, as the Paused
				// broadcast would give it.
				if (owner.audioService != null && owner.isServicePlayingPlaylist()
				    && owner.audioService.getState() == PlaybackState.Paused) {

					if (owner.timeBlinker != null) {
						owner.timeBlinker.start();
					}
				}
			}
		}

		else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			owner.expandPlaylist();
		}

		else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceIsPlayingOld = (owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService
			    .getPlaylist().matches(owner.playlist)));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playlistMode = owner.getPlaylistMode();
			Playlist newPlaylist = Audio97359_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				owner.playlist = newPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playlistMode);
				owner.syncPlaylist(owner.playlist);
				owner.updateList(owner.getListView());
				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());
				if (serviceIsPlayingOld) {

					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager supplied no playlist.
			owner.hideExpanding();
		}

		else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}

		else if ("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				}
				catch (IllegalArgumentException e) {
					// An unknown status name ends handling without any change.
					return;
				}
				switch (status) {
					case ERROR_EXPANDING:
						owner.hideExpanding();
						break;
					default:
				}
			}
		}
	}
}
