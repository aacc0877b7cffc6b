package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// PlaybackConnection (onServiceConnected)
// Binds to the audio service, syncs playlist and cache state.
final class RemotePlaybackConnection implements ServiceConnection {
    final Audio97365 activity;

    RemotePlaybackConnection(Audio97365 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateProgress();
        com.CyleRia.AssalaNasri.Audio97365.isVerboseEnabled();

        // A paused service makes the elapsed time blink
        if (activity.audioService.getState() == PlaybackState.Paused) {
            com.CyleRia.AssalaNasri.Audio97365.startTimeBlink(activity);
        }

        // Sync playlist: read the service's current playlist and update reference
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPl = activity.audioService.getPlaylist();
            if (svcPl != null && svcPl.size() != 0) {
                // The service playlist replaces the local one only when it is the same playlist;
                // otherwise neither side changes.
                if (activity.playlist.matches(svcPl)) {
                    activity.playlist = svcPl;
                    activity.audioService.refresh();
                    activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
                    com.CyleRia.AssalaNasri.Audio97365.isDebugEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        // The adapter receives the same object as activity.playlist, so both refer
                        // to one list.
                        adapter.setPlaylist(svcPl);
                    }
                }
            } else {
                // A null or empty service playlist takes the activity's playlist, which is
                // refreshed and given the playlist's current track.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
            }
            com.CyleRia.AssalaNasri.Audio97365.isDebugEnabled();

            // Apply pending saved state after sync is complete
            if (activity.needsSync) {
                com.CyleRia.AssalaNasri.Audio97365.playFirstTrack(activity);
                activity.needsSync = false;
            }
        }

        // Runs on every connect, including when the activity has no playlist.
        com.CyleRia.AssalaNasri.Audio97365.updateModeIcons(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
