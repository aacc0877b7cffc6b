package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the audio service on connect, syncs the UI with it and makes this activity and the service
 * share one playlist.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio97359 activity;

    PlaybackServiceConnection2(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) rawBinder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        this.activity.refreshState();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.showPausedState();
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist audioServicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist receives this activity's playlist.
            if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setPlaybackMode(Audio97359.getPlaybackMode());
            } else if (this.activity.playlist.isEquivalentTo(audioServicePlaylist)) {
                this.activity.playlist = audioServicePlaylist;
                TrackListAdapter adapter;
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setPlaybackMode(Audio97359.getPlaybackMode());
                Audio97359.getPlaybackMode();
                adapter = (TrackListAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioServicePlaylist);
                }
            }
            Audio97359.getPlaybackMode();
            // Scroll position and list view are restored only when a sync is pending.
            if (this.activity.needsSync) {
                this.activity.restoreScrollPosition();
                this.activity.restorePlaylistView();
            }
        }
        this.activity.updateConnectionStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the service reference is kept.
        this.activity.serviceConnected = false;
    }
}
