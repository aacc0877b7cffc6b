/*
 * Binds an Audio97360 activity to the playback service. On connect it stores the service,
 * refreshes the seek bar and reconciles the activity's playlist with the service's; it may also
 * start the first track, and it updates the indicators. On disconnect it only clears serviceBound.
 * The activity must hold a non-null playlist for any playlist sync or restore to happen.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6
        implements ServiceConnection {
    final Audio97360 activity;

    AudioServiceConnection6(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast
        // throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // Only a paused service follows updateSeekBar with dontUpdateSeekBar; other states keep
        // what updateSeekBar set.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.dontUpdateSeekBar();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist audioPlaylist = this.activity.audioService.getPlaylist();
            // An empty service takes the activity's playlist; when the service holds this same
            // playlist, its instance replaces the activity's, so both share one object.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
            } else if (this.activity.playlist.matches(audioPlaylist)) {
                this.activity.playlist = audioPlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }
            // needsRestore is acted on only inside this block, so with no activity playlist it
            // stays set for a later connect.
            if (this.activity.needsRestore) {
                this.activity.playFirstTrack();
                this.activity.needsRestore = false;
            }
        }
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
