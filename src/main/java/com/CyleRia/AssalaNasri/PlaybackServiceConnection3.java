/*
 * On connection to the playback service, stores it on the activity, refreshes the seek bar and
 * starts the time blink if playback is paused. It then reconciles the activity's playlist with the
 * service's, plays the first track if needsReload was set, and updates the mode indicators.
 * Disconnection only clears serviceConnected.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
		// A paused service makes the elapsed time blink.
		if (this.activity.audioService.getState() == PlaybackState.Paused) {
			Audio97367.startTimeBlink(this.activity);
		}
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist servicePlaylist = this.activity.audioService.getPlaylist();
			// An absent or empty service playlist takes over the activity's playlist and selects
			// its current index.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refresh();
				this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
			} else {
				// When it is the same playlist, the service's instance is adopted so that activity,
				// adapter and service share one list; a different playlist is left untouched.
				if (this.activity.playlist.matches(servicePlaylist)) {
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.refresh();
					this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			// needsReload is cleared after playFirstTrack, so only the first connection that sees
			// the flag starts the first track.
			if (this.activity.needsReload) {
				Audio97367.playFirstTrack(this.activity);
				this.activity.needsReload = false;
			}
		}
		// This runs even when the activity has no playlist.
		Audio97367.updateModeIndicators(this.activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceConnected = false;
	}
}
