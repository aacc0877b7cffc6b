/*
 * Reacts to the playlist manager's broadcasts for Audio97357. Loaded and expanded playlists are
 * taken from Audio97357_PlaylistManager.getCurrentPlaylist, given the repeat and shuffle modes
 * stored in preferences, synced to the service and shown in the list. A not-loaded result starts
 * an expansion, and an expansion error hides the refresh spinner. Whether the service is switched
 * to the new playlist depends on whether it was playing the activity's old one, which is why that
 * test runs before audio.playlist is replaced.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97357$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio97357 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// autoAdvance must be computed against the old audio.playlist, before newPlaylist
			// replaces it. With no service it is false; with a service that holds no playlist it
			// stays true.
			boolean autoAdvance = (null != audio.audioService);
			if (autoAdvance && (null != audio.audioService.getPlaylist())) {
				autoAdvance = audio.audioService.getPlaylist().matches(audio.playlist);
			}
			// The modes come from shared preferences and are forced onto the new playlist, so it
			// uses the stored choice rather than whatever modes it carried.
			final RepeatMode repeatMode = audio.getRepeatMode();
			final PlayOrder playOrder = audio.getPlaylistMode();
			Playlist newPlaylist = Audio97357_PlaylistManager.getCurrentPlaylist();
			if (null != newPlaylist) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				// Only this branch saves here; for the expanded branch below, expandPlaylist
				// already sent SAVE_AFTER_EXPANDING with the request.
				audio.savePlaylist();
				if (autoAdvance) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
				audio.updateSeekBar();
				// If the service sits paused on this playlist, the elapsed time starts blinking
				// again, as a Paused state broadcast would do.
				if ((null != audio.audioService) && audio.isPlayingThisPlaylist() &&
						(audio.audioService.getState() == PlaybackState.Paused)) {
					if (null != audio.timeBlinker) {
						audio.timeBlinker.start();
					}
				}
			}
		}
		else if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist starts the manager's expand action and shows the refresh spinner.
			audio.expandPlaylist();
		}
		else if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean autoAdvance = (null != audio.audioService);
			if (autoAdvance && (null != audio.audioService.getPlaylist())) {
				autoAdvance = audio.audioService.getPlaylist().matches(audio.playlist);
			}
			final RepeatMode repeatMode = audio.getRepeatMode();
			final PlayOrder playOrder = audio.getPlaylistMode();
			Playlist newPlaylist = Audio97357_PlaylistManager.getCurrentPlaylist();
			if (null != newPlaylist) {
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(playOrder);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				if (autoAdvance) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}
			// The spinner is hidden whether or not a playlist came back.
			audio.hideRefreshProgress();
		}
		else if ("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatus = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
			if (null != errorStatus) {
				// valueOf throws on a status that names no PlaylistStatus constant; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorStatus);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

	public Audio97357$PlaylistManagerReceiver(Audio97357 audio) {
		this.audio = audio;
	}
}
