/*
 * Connects an Audio97348 screen to the playback service: it stores the service, marks it bound,
 * refreshes the seek bar and starts the progress blink if playback is paused. It then reconciles
 * the queues. A non-empty service queue that matches the screen's playlist replaces that playlist,
 * while an empty or missing service queue is filled from it. A pending auto-play fires once and is
 * cleared, and the mode indicators update last. Disconnecting only clears the bound flag.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    private final Audio97348 audio;

    AudioServiceConnection3(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so binding to a service that returns any other
        // binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();

        Audio97348.isDefaultEnabled();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio97348.startProgressBlink(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceQueue = audio.audioService.getPlaylist();
            if (serviceQueue != null && serviceQueue.size() != 0) {
                // A non-empty service queue that does not match is left alone: neither queue
                // changes and no track is re-selected.
                if (audio.playlist.matches(serviceQueue)) {
                    audio.playlist = serviceQueue;
                    audio.audioService.refresh();
                    audio.audioService.selectTrack(audio.playlist.getCurrentIndex());
                    Audio97348.isDefaultEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceQueue);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.selectTrack(audio.playlist.getCurrentIndex());
            }
            Audio97348.isDefaultEnabled();
            // A pending auto-play starts the first track only when it is set and a playlist
            // exists.
            if (audio.pendingAutoPlay) {
                Audio97348.playFirstTrack(audio);
                Audio97348.clearPendingAutoPlay(audio);
            }
        }

        // Runs even when the screen has no playlist.
        Audio97348.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
