package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once connected, the Activity hands its playlist to the Service if the
 * Service has none, or takes over the Service's playlist if it differs.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	
	final Audio97345 owner;
	
	PlaybackServiceConnection(Audio97345 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder boundService) {
		owner.audioService = (AudioService) ((ServiceBinder) boundService).getService();
		owner.serviceBound = true;
		owner.refreshPlaybackUi();
		// A paused service restores its paused state before the playlists are compared.
		if (owner.audioService.getState() == PlaybackState.Paused) {
			owner.timeBlinker.start();
		}
		if (owner.playlist != null && owner.audioService != null) {
			Playlist service_playlist = owner.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the local one.
			if (service_playlist == null || service_playlist.size() == 0) {
				// Service has no list yet; bind the local one
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
			}
			else {
				if (owner.playlist.matches(service_playlist)) {
					// Take over the service's playlist
					owner.playlist = service_playlist;
					owner.audioService.refresh();
					owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
					PlaylistAdapter listAdapter = (PlaylistAdapter) owner.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(service_playlist);
					}
				}
			}
			// A first start that waits for the service plays track 0 now, once.
			if (owner.needsInitialSeek) {
				owner.playTrack(0);
				owner.needsInitialSeek = false;
			}
		}
		// Runs even when there is no playlist.
		owner.updateShuffleIcon(owner.getPlaylistMode());
		owner.updateRepeatIcon(owner.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.serviceBound = false;
	}
}
