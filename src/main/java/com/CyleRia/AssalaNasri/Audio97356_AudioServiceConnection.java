/*
 * Runs once the bind completes and brings the seek bar, the position indicator and the mode icons
 * in line with the service. The playlist step has three outcomes. A service with no list or an
 * empty list takes the screen's list. An equal list replaces the screen's own copy, so both share
 * one object. Any other list is left alone.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service: keeps the bound service, hands it this screen's playlist
 * (or adopts the service's copy of the same playlist) and brings the controls up to date.
 */
final class Audio97356_AudioServiceConnection implements ServiceConnection {
	final Audio97356 activity;

	Audio97356_AudioServiceConnection(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startPositionIndicator();
		}

		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
			} else if (activity.playlist.matches(servicePlaylist)) {
				// From here on the screen, the adapter and the service hold the same Playlist
				// object, so a change of current index made through one is seen by all of them.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}

		activity.updateModeIndicators();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
