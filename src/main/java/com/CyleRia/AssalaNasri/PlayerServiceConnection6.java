package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio playback service and initializes UI state.
 * Hands the playlist to the service, or adopts the service's
 * playlist when it should replace the current one.
 */
final class PlayerServiceConnection6
						implements ServiceConnection {
	final Audio97357 activity;

	PlayerServiceConnection6(Audio97357 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(
			ComponentName className,
			IBinder boundService) {
		// The binder is taken to be a ServiceBinder; any other binder throws ClassCastException
		// here.
		activity.audioService =
			(AudioService) ((ServiceBinder) boundService).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		// A service that is paused on connect starts the paused blink before the playlist is reconciled.
		if (activity.audioService
				.getState()
				== PlaybackState.Paused) {
			activity.timeBlinker.start();
		}

		if (activity.playlist != null &&
				activity.audioService != null) {
			Playlist p =
				activity.audioService
					.getPlaylist();
			// An empty or missing service playlist is replaced by ours; a non-empty one is adopted
			// only when it is the same playlist (matches).
			if (p != null && p.size() != 0) {
				if (activity.playlist.matches(p)) {
					activity.playlist = p;
					activity.audioService
						.refresh();
					activity.audioService
						.selectTrack(
							activity.playlist.getCurrentIndex());
					PlaylistAdapter l =
						(PlaylistAdapter)
							activity
							.getListAdapter();
					// The adapter is pointed at the adopted playlist so the list shows what the
					// service plays.
					if (l != null)
						l.setPlaylist(p);
				}
			} else {
				activity.audioService
					.setPlaylist(activity.playlist);
				activity.audioService
					.refresh();
				activity.audioService
					.selectTrack(
						activity.playlist.getCurrentIndex());
			}

			// Autoplay that was requested before the bind finished runs only now, once the service
			// holds the playlist.
			if (activity.pendingAutoplay) {
				activity.playTrackAt(0);
				activity.pendingAutoplay = false;
			}
		}

		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected(
			ComponentName arg0) {
		activity.serviceBound = false;
	}
}
