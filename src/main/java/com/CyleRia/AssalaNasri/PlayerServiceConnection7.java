/*
 * Connects Audio97363 to the playback service and reconciles their playlists on connect. After
 * storing the service it refreshes the seek bar and starts the time blink if playback is paused.
 * If the service holds a matching non-empty playlist, the activity adopts that instance. If the
 * service's playlist is null or empty, the service is given the activity's playlist. A non-empty
 * playlist that does not match is left as is. Disconnect only clears serviceBound.
 */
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
		
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		Audio97363.isDebugEnabled();
		
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio97363.startTimeBlink(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			serviceList = activity.audioService.getPlaylist();
			
			if (serviceList != null && serviceList.size() != 0) {
				if (activity.playlist.matches(serviceList)) {
					
					// Adopting the service's object puts both on one playlist instance, and the
					// adapter is pointed at it too.
					activity.playlist = serviceList;
					activity.audioService.refresh();
					activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
					Audio97363.isDebugEnabled();
					
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			} else {
				
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				// Selects the activity's current index so the service resumes at the same
				// position.
				activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
			}
			
			Audio97363.isDebugEnabled();
			
			// Track 0 is played only while a sync is pending.
			if (activity.pendingSync) {
				
				Audio97363.playFirstTrack(activity);
				Audio97363.clearPendingSync(activity);
			}
		}
		
		// Runs even when no playlist was reconciled, so the indicators reflect the new service
		// state.
		Audio97363.updateModeIndicators(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
	
}
