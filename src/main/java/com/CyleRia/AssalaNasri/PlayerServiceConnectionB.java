package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
	final Audio97355 owner;

	PlayerServiceConnectionB(final Audio97355 owner) {
		this.owner=owner;
	}

	/**
	 * Runs on the main thread once bound; audioService is only usable from here on.
	 */
	public final void onServiceConnected(final ComponentName name,final IBinder binder) {
		owner.audioService=(AudioService) ((ServiceBinder) binder).getService();
		owner.audioServiceBound=true;
		owner.updateSeekBar();
		// The return value is discarded.
		Audio97355.getLogTag();
		/* Recover playback state. */
		if(owner.audioService.getAudioState()==PlaybackState.Paused) {
			owner.setPausedExitOverlays();
		}
		if(owner.playlist!=null&&owner.audioService!=null) {
			/* Fetch the current playlist. */
			final Playlist temp=owner.audioService.getPlaylist();
			if(temp!=null&&temp.size()!=0) {
				// A non-empty, differing service playlist replaces ours and is put into the
				// adapter.
				if(owner.playlist.differsFrom(temp)) {
					owner.playlist=temp;
					/* Playlist from service is used. */
					owner.audioService.startPlayback();
					owner.audioService.playPlaylistById(Audio97355.getWishedSongId());
					// The return value is discarded.
					Audio97355.getWishedSongId();
					/* Install the new playlist in the adapter. */
					final PlaylistAdapter currentAdapter=(PlaylistAdapter) owner.getListAdapter();
					if(currentAdapter!=null) {
						currentAdapter.setPlaylist(temp);
					}
				}
			} else {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.startPlayback();
				owner.audioService.playPlaylistById(Audio97355.getWishedSongId());
			}
			Audio97355.getWishedSongId();
			// The component setup that waits for the service runs only when restoreOnConnect is
			// set.
			if(owner.restoreOnConnect) {
				owner.fetchOrientationSettings();
				owner.initializeComponents();
			}
		}
		// Always runs, even without a playlist.
		owner.forceRestoreRotation();
	}

	/**
	 * Only the flag is cleared; audioService keeps its old reference.
	 */
	public final void onServiceDisconnected(final ComponentName name) {
		owner.audioServiceBound=false;
	}
}
