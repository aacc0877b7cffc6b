/*
 * Connects Audio97359 to its AudioService. On connect it stores the service, refreshes the seek
 * bar, starts the time blinker when paused, reconciles playlists and updates the shuffle and
 * repeat indicators. An empty service playlist is replaced by the activity's, while a matching one
 * is adopted by the activity and its adapter. Disconnect only clears bound.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio97359 activity;

    PlaybackServiceConnection2(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        // A binder that is not a ServiceBinder, or a service that is not an AudioService, throws
        // ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) rawBinder).getService();
        this.activity.bound = true;
        this.activity.updateSeekBar();
        Audio97359.isDebugEnabled();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.timeBlinker.start();
        }
        // audioService was already dereferenced above, so only a null playlist skips this block,
        // and with it the pending-sync start.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist audioServicePlaylist = this.activity.audioService.getPlaylist();
            if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
            } else if (this.activity.playlist.matches(audioServicePlaylist)) {
                this.activity.playlist = audioServicePlaylist;
                PlaylistAdapter adapter;
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
                Audio97359.isDebugEnabled();
                adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioServicePlaylist);
                }
            }
            Audio97359.isDebugEnabled();
            // The first track starts only when a sync is pending.
            if (this.activity.pendingSync) {
                this.activity.playIndex(0);
                this.activity.pendingSync = false;
            }
        }
        // The indicators are updated even when the activity has no playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.bound = false;
    }
}
