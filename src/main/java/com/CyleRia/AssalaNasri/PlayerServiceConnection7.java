package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {
	
	PlayerServiceConnection7(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		Playlist serviceList;
		
		// The binder is assumed to be a ServiceBinder; any other binder throws ClassCastException
		// here.
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		Audio97363.refreshPlaybackView();
		
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio97363.resumePlayback(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			serviceList = activity.audioService.getPlaylist();
			
			// A non-empty service playlist that matches replaces the activity's copy so both share
			// one instance; an empty or null one is filled from the activity instead.
			if (serviceList != null && serviceList.size() != 0) {
				if (activity.playlist.matches(serviceList)) {
					
					activity.playlist = serviceList;
					activity.audioService.reload();
					activity.audioService.selectTrack(Audio97363.getCurrentPlaylistPosition());
					Audio97363.getCurrentPlaylistPosition();
					
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				
				// The service takes over the activity's playlist and re-selects the saved
				// position.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reload();
				activity.audioService.selectTrack(Audio97363.getCurrentPlaylistPosition());
			}
			
			Audio97363.getCurrentPlaylistPosition();
			
			// Playlist and cache states are synced only when an auto-scroll is pending.
			if (activity.pendingAutoScroll) {
				
				Audio97363.syncPlaylistState(activity);
				Audio97363.syncCacheState(activity);
			}
		}
		
		Audio97363.updateViewsAfterConnect(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its reference, so later null checks on it
		// still pass.
		activity.serviceBound = false;
	}
	
}
