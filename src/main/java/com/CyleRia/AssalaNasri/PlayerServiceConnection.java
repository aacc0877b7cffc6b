package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service.
 *
 */
final class PlayerServiceConnection implements ServiceConnection {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	PlayerServiceConnection(Audio97232 audio) {

		this.audio = audio;
	}


	/** Extracts the audio service from the binder. */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {

		// The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
		// throws ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();

		audio.serviceBound = true;

		// Controls are refreshed first, before playback state and playlist are reconciled.
		audio.updateControls();

		Audio97232.isDebugEnabled();
		PlaybackState state = audio.audioService.getState();
		if (state == PlaybackState.Paused) {
			Audio97232.startTimeBlink(audio);
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes the activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				// the service has no tracks yet, so hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.selectTrack(audio.playlist.getCurrentIndex());
			} else {
				// When the lists match, the service's instance replaces ours so both sides share
				// one object; a mismatch leaves the two playlists unchanged.
				if (audio.playlist.matches(playlist)) {
					audio.playlist = playlist;
					audio.audioService.refresh();
					audio.audioService.selectTrack(audio.playlist.getCurrentIndex());
					Audio97232.isDebugEnabled();
					// show the service's playlist in the list
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}

			Audio97232.isDebugEnabled();
			// Pending restore runs only after the playlist has been settled above.
			if (audio.pendingScroll) {
				Audio97232.playFirstTrack(audio);
				Audio97232.clearPendingScroll(audio);
			}
		}

		// State is updated whether or not there is an activity playlist.
		Audio97232.updateModeIndicators(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
