/*
 * Connects an Audio97361 activity to the playback service. On connect it keeps the service, marks
 * it bound and refreshes the seek bar; it starts the time blink when paused, syncs the playlists,
 * plays the first track if a sync is pending and refreshes the mode indicators. Disconnect only
 * clears serviceBound and leaves audioService set.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio service and lets the service's instance of this same playlist replace the
 * activity's.
 */
final class AudioServiceConnectionAlt3
        implements ServiceConnection {
    final Audio97361 activity;

    AudioServiceConnectionAlt3(Audio97361 audio97361) {
        this.activity = audio97361;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Throws ClassCastException unless the binder is a ServiceBinder returning an
        // AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio97361.isDebugEnabled();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            // Only a Paused state starts the blink of the time view; playing or stopped services
            // skip it.
            Audio97361.startTimeBlink(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist audioPlaylist = this.activity.audioService.getPlaylist();
            // An empty service receives the activity's list; when the service holds this same
            // playlist, its instance is adopted.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
            } else if (this.activity.playlist.matches(audioPlaylist)) {
                this.activity.playlist = audioPlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
                Audio97361.isDebugEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }
            Audio97361.isDebugEnabled();
            // pendingSync is read and cleared only when the activity has a playlist; otherwise it
            // survives until a connect that has one.
            if (this.activity.pendingSync) {
                Audio97361.playFirstTrack(this.activity);
                Audio97361.clearPendingSync(this.activity);
            }
        }
        // Runs on every connect, whether or not a playlist sync happened.
        Audio97361.updateModeIndicators(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
