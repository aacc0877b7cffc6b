package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its queue with the activity's playlist.
 */
final class AudioServiceConnection3 implements ServiceConnection {
    private final Audio97348 audio;

    AudioServiceConnection3(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updatePlaybackControls();

        Audio97348.updatePlayback();
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio97348.syncPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceQueue = audio.audioService.getPlaylist();
            // A non-empty service queue wins over the local playlist; an empty or missing one is
            // filled from the local playlist.
            if (serviceQueue != null && serviceQueue.size() != 0) {
                // The adapter is given the service queue too, so the list shows what is actually
                // playing.
                if (audio.playlist.differsFrom(serviceQueue)) {
                    audio.playlist = serviceQueue;
                    audio.audioService.refreshQueue();
                    audio.audioService.setPlayOrder(Audio97348.getPlayOrder());
                    Audio97348.getPlayOrder();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceQueue);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshQueue();
                audio.audioService.setPlayOrder(Audio97348.getPlayOrder());
            }
            Audio97348.getPlayOrder();
            // Saved playback and cache state are restored only when restoreOnConnect is set and a
            // playlist exists.
            if (audio.restoreOnConnect) {
                Audio97348.restorePlaybackState(audio);
                Audio97348.restoreCacheState(audio);
            }
        }

        Audio97348.onServicesConnected(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
