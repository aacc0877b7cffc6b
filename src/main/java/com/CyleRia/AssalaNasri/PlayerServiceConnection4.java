/*
 * Connects Audio97346 to the player service. It stores the service, marks it bound, refreshes the
 * seek bar and restores a paused state. It then either hands the activity's playlist to the
 * service or adopts the service's matching playlist, also for the list adapter. Afterwards it
 * handles a pending scroll and calls finishServiceConnect, which runs whether or not any playlist
 * work happened.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio97346 activity;

    PlayerServiceConnection4(Audio97346 audio) {
        this.activity = audio;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws
        // ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio97346.isDebugEnabled();
        // Restored before any playlist work, based on the state the service reports right after
        // binding.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.restorePausedState();
        }
        // Skipped when the activity has no playlist, so a fresh activity does not change what the
        // service holds.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's list; otherwise the
            // service's instance of the same playlist replaces the activity's, keeping playback going.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // After setPlaylist, refresh runs before selectTrack, so the track index applies
                // to the list the service just took.
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // From here on, the activity uses the service's instance, so its current index is
                // the one the service keeps.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
                Audio97346.isDebugEnabled();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    // Keeps the adapter on the same instance the activity now holds.
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio97346.isDebugEnabled();
            // The pending flag is only read here; it is not cleared in this class.
            if (this.activity.scrollToCurrentPending) {
                this.activity.restoreTrackInfo();
                this.activity.scrollToCurrent();
            }
        }
        this.activity.finishServiceConnect();
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The audioService reference stays set; only the bound flag changes.
        this.activity.serviceBound = false;
    }
}
