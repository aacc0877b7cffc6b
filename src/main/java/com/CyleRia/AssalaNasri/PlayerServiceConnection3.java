package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and reconciles this screen's playlist with the service's.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
	private final Audio97338 owner;

	PlayerServiceConnection3(Audio97338 owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder svc_binder = (ServiceBinder) service;
		this.owner.audioService = ((AudioService) svc_binder.getService());
		this.owner.serviceConnected = true;
		this.owner.updateSeekBar();

		Audio97338.getLogTag();
		// A paused service needs the play icon switched to match.
		if (this.owner.audioService.getState() == PlaybackState.Paused) {
			this.owner.switchPlaybackIcon();
		}
		if ((this.owner.playlist != null)
				&& (this.owner.audioService != null)) {
			Playlist remotelist = this.owner.audioService.getPlaylist();

			// A non-empty service playlist wins over the local one; otherwise the local list is
			// pushed to the service.
			if ((remotelist != null)
					&& (remotelist.getCount() != 0)) {
				if (this.owner.playlist.differsFrom(remotelist)) {
					this.owner.playlist = remotelist;

					this.owner.audioService.preparePlaylist();
					this.owner.audioService
							.setDebugEnabled(Audio97338.isDebugEnabled());

					Audio97338.isDebugEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(remotelist);
				}
			} else {
				this.owner.audioService.setPlaylist(this.owner.playlist);
				this.owner.audioService.preparePlaylist();
				this.owner.audioService
						.setDebugEnabled(Audio97338.isDebugEnabled());
			}

			Audio97338.isDebugEnabled();
			// UI sync and callbacks are deferred until the service is connected.
			if (this.owner.pendingListSync) {
				this.owner.syncUIWithService();
				this.owner.setCallbacks();
			}
		}
		this.owner.updateControls();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.owner.serviceConnected = false;
	}
}
