package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
	final Audio97354 owner;

	PlayerServiceConnection5(final Audio97354 owner) {
		this.owner=owner;
	}

	/**
	 * Fires on the main thread once binding is done; the service reference is only valid from here
	 * on.
	 */
	public final void onServiceConnected(final ComponentName name,final IBinder binder) {
		owner.audioService=(AudioService) ((ServiceBinder) binder).getService();
		owner.audioServiceBound=true;
		owner.updateSeekBar();
		// The return value is discarded.
		Audio97354.getLogTag();
		/* Recover playback state. */
		if(owner.audioService.getState()==PlaybackState.Paused) {
			owner.startTimeBlink();
		}
		if(owner.playlist!=null&&owner.audioService!=null) {
			/* Fetch the current playlist. */
			final Playlist temp=owner.audioService.getPlaylist();
			if(temp!=null&&temp.size()!=0) {
				// A non-empty service copy of this screen's playlist replaces ours; another
				// playlist in the service is left alone.
				if(owner.playlist.matches(temp)) {
					owner.playlist=temp;
					/* Playlist from service is used. */
					owner.audioService.refresh();
					owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
					// The return value is discarded.
					Audio97354.getLogTag();
					/* Install the new playlist in the adapter. */
					final PlaylistAdapter currentAdapter=(PlaylistAdapter) owner.getListAdapter();
					if(currentAdapter!=null) {
						currentAdapter.setPlaylist(temp);
					}
				}
			} else {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.selectTrack(owner.playlist.getCurrentIndex());
			}
			Audio97354.getLogTag();
			// A first autoplay that waited for the service runs only when restoreOnConnect is
			// set.
			if(owner.restoreOnConnect) {
				owner.playTrackAt(0);
				owner.restoreOnConnect=false;
			}
		}
		// Runs even when the playlist is missing, so the mode indicators always show.
		owner.updateShuffleIndicator(owner.getPlaylistMode());
		owner.updateRepeatIndicator(owner.getRepeatMode());
	}

	/**
	 * Only the bound flag is cleared; audioService keeps its old reference.
	 */
	public final void onServiceDisconnected(final ComponentName name) {
		owner.audioServiceBound=false;
	}
}
