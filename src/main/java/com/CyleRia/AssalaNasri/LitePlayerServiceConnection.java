/*
 * Connects Audio97347 to the player service. It stores the service, refreshes the seek bar and
 * restores the paused state when the service reports Paused. It then reconciles the activity's
 * playlist with the service's playlist. It ends with finishServiceConnect in every case.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LitePlayerServiceConnection implements ServiceConnection {
    final Audio97347 activity;

    LitePlayerServiceConnection(Audio97347 audio) {
	activity= audio;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
	activity.audioService= (AudioService) ((ServiceBinder)service).getService();
	// Set before updateSeekBar and the other calls below, which run with the service already
	// stored.
	activity.serviceBound= true;
	activity.updateSeekBar();
	Audio97347.isDebugEnabled();
	if (activity.audioService.getState() == PlaybackState.Paused) {
	    activity.restorePausedState();
	}
	// Playlist reconciliation is skipped entirely when the activity has no playlist.
	if (activity.playlist != null && activity.audioService != null) {
	    Playlist list= activity.audioService.getPlaylist();
	    // An empty service playlist takes the activity's list; the service's instance of the same one replaces it.
	    if (list == null || list.size() == 0) {
		activity.audioService.setPlaylist(activity.playlist);
		activity.audioService.refresh();
		activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
	    } else {
		// When the lists do not match, neither side changes: the activity keeps its own list and
		// the service keeps its own.
		if (activity.playlist.matches(list)) {
		    activity.playlist= list;
		    activity.audioService.refresh();
		    activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
		    Audio97347.isDebugEnabled();
		    PlaylistAdapter adapter= (PlaylistAdapter)
			activity.getListAdapter();
		    if (adapter != null) {
			// Points the adapter at the service's instance, so the list shows the same object the
			// service plays from.
			adapter.setPlaylist(list);
		    }
		}
	    }
	    Audio97347.isDebugEnabled();
	    // Track info is restored before scrolling.
	    if (activity.scrollToCurrentPending) {
		activity.restoreTrackInfo();
		activity.scrollToCurrent();
	    }
	}
	// Runs whether or not any playlist work happened.
	activity.finishServiceConnect();
    }

    public void onServiceDisconnected(ComponentName name) {
	// Only the bound flag is cleared; the audioService field keeps its reference.
	activity.serviceBound= false;
    }
}
