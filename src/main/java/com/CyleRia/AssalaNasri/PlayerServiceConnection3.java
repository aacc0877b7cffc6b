/*
 * Wires the bound audio service into Audio97338: stores it, updates the seek bar and indicators,
 * and reconciles the service's playlist with the screen's. Disconnecting only clears
 * serviceConnected.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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

		// A paused service needs the elapsed time blinking to match.
		if (this.owner.audioService.getState() == PlaybackState.Paused) {
			this.owner.pauseFadeTimer();
		}
		if ((this.owner.playlist != null)
				&& (this.owner.audioService != null)) {
			Playlist remotelist = this.owner.audioService.getPlaylist();

			// A non-empty service playlist wins over the local one when it is this screen's list;
			// an empty or missing one gets the local list.
			if ((remotelist != null)
					&& (remotelist.size() != 0)) {
				// A non-empty service list for another playlist is left alone, and the screen
				// keeps its own list.
				if (this.owner.playlist.matches(remotelist)) {
					this.owner.playlist = remotelist;

					this.owner.audioService.refresh();
					this.owner.audioService
							.selectTrack(this.owner.playlist.getCurrentIndex());

					PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(remotelist);
				}
			} else {
				this.owner.audioService.setPlaylist(this.owner.playlist);
				this.owner.audioService.refresh();
				this.owner.audioService
						.selectTrack(this.owner.playlist.getCurrentIndex());
			}

			// A pending start request plays the first track once the playlist is in place, then is
			// cleared so later reconnects do not replay it.
			if (this.owner.pendingListSync) {
				this.owner.playTrackAt(0);
				this.owner.pendingListSync = false;
			}
		}
		// Runs whether or not a playlist was present.
		this.owner.updateIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.owner.serviceConnected = false;
	}
}
