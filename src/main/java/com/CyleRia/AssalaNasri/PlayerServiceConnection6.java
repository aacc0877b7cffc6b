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
		Audio97357.refreshPlaybackState();
		// A service that is paused on connect is resumed before the playlist is reconciled.
		if (activity.audioService
				.getState()
				== PlaybackState.Paused) {
			Audio97357.resumePlayback(activity);
		}

		if (activity.playlist != null &&
				activity.audioService != null) {
			Playlist p =
				activity.audioService
					.getPlaylist();
			// An empty or missing service playlist is replaced by ours; a non-empty one is adopted
			// only when shouldReplaceWith allows it.
			if (p != null && p.size() != 0) {
				if (activity.playlist.shouldReplaceWith(p)) {
					activity.playlist = p;
					activity.audioService
						.preparePlaylist();
					activity.audioService
						.restorePosition(
							Audio97357.savePosition());
					Audio97357.savePosition();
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
					.preparePlaylist();
				activity.audioService
					.restorePosition(
						Audio97357.savePosition());
			}
			Audio97357.savePosition();

			// Autoplay that was requested before the bind finished runs only now, once the service
			// holds the playlist.
			if (activity.pendingAutoplay) {
				Audio97357.applyPendingRefresh(activity);
				Audio97357.startPendingPlayback(activity);
			}
		}

		Audio97357.updateAfterConnect(activity);
	}

	@Override
	public void onServiceDisconnected(
			ComponentName arg0) {
		activity.serviceBound = false;
	}
}
