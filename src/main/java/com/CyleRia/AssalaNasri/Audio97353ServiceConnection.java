/*
 * Runs when Audio97353 binds AudioService. It stores the service and the bound flag first, because
 * updateSeekBar and every later step read them. It then reconciles playlists. A non-empty service
 * playlist that matches ours becomes the shared object, and any other non-empty one keeps playing
 * untouched. An empty or missing one is replaced with ours.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio97353's connection to AudioService: takes the bound service, shows its state, and hands
 * over this screen's playlist unless the service already plays it.
 */
final class Audio97353ServiceConnection implements ServiceConnection {
	final Audio97353 owner;

	Audio97353ServiceConnection(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void onServiceConnected(final ComponentName name,final IBinder binder) {
		owner.audioService=(AudioService) ((ServiceBinder) binder).getService();
		owner.serviceBound=true;
		owner.updateSeekBar();
		// A service that is already paused starts the elapsed-time blink at once.
		if(owner.audioService.getState()==PlaybackState.Paused) {
			owner.startTimeBlink();
		}
		if(owner.playlist!=null) {
			final Playlist servicePlaylist=owner.audioService.getPlaylist();
			if(servicePlaylist!=null&&servicePlaylist.size()!=0) {
				// The service's copy of this screen's playlist replaces ours, so both share one
				// object; another playlist in the service is left alone.
				if(owner.playlist.matches(servicePlaylist)) {
					owner.playlist=servicePlaylist;
					owner.audioService.refresh();
					// The service selects our current index, so it and the list agree on the
					// track.
					owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
					final PlaylistAdapter adapter=(PlaylistAdapter) owner.getListAdapter();
					if(adapter!=null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// An empty or missing service playlist is replaced by ours, and ours is selected
				// at its current index.
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
			}
			// A first list refresh that waited for the service is done now.
			if(owner.initialRefresh) {
				owner.refreshListAdapter(owner.getListView());
			}
		}
		// The indicators are redrawn in every case, even when the owner has no playlist.
		owner.updateShuffleIndicator(owner.getPlaylistMode());
		owner.updateRepeatIndicator(owner.getRepeatMode());
	}

	public final void onServiceDisconnected(final ComponentName name) {
		owner.serviceBound=false;
	}
}
