package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the activity's playlist in step with the service once the service is bound.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
	PlaybackServiceConnection3(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.activity.serviceConnected = true;
		this.activity.refreshSeekBar();
		Audio97367.updateDisplay();
		// The paused state is synced first so that the indicators updated at the end reflect it.
		if (this.activity.audioService.getState() == PlaybackState.Paused) {
			this.activity.syncPausedState();
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			// An empty service playlist gets the activity's playlist and the saved position.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.prepare();
				this.activity.audioService.setCurrentPosition(Audio97367.getSavedPosition());
			} else {
				// When the tracks match, the service's instance is adopted so that activity,
				// adapter and service share one list; a different playlist is left untouched.
				if (this.activity.playlist.hasSameTracks(servicePlaylist)) {
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.prepare();
					this.activity.audioService.setCurrentPosition(Audio97367.getSavedPosition());
					Audio97367.getSavedPosition();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			Audio97367.getSavedPosition();
			// A pending reload runs only after the service playlist has been settled.
			if (this.activity.needsReload) {
				this.activity.reloadPlaylist();
				this.activity.refreshTrackList();
			}
		}
		this.activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceConnected = false;
	}
}
