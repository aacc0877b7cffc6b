package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// PlaybackConnection (onServiceConnected) — binds service, and syncs state.
final class PlaybackConnection implements ServiceConnection {
    final Audio97364 activity;

    PlaybackConnection(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName n, IBinder binder) {
        // The binder must be a ServiceBinder and the service an AudioService; any other binder
        // throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateProgress();
        com.CyleRia.AssalaNasri.Audio97364.isVerboseEnabled();

        // A service already in the Paused state makes the elapsed time blink as soon as the
        // activity binds.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            com.CyleRia.AssalaNasri.Audio97364.startTimeBlink(activity);
        }

        // The audioService check repeats the assignment above, so only a null playlist skips the
        // sync.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPl = activity.audioService.getPlaylist();
            // A non-empty service playlist wins when it is the same playlist; otherwise the
            // activity keeps its own playlist and the service is left unchanged.
            if (svcPl != null && svcPl.size() != 0) {
                if (activity.playlist.matches(svcPl)) {
                    activity.playlist = svcPl;
                    activity.audioService.refresh();
                    activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
                    com.CyleRia.AssalaNasri.Audio97364.isDebugEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the service's playlist object, so both lists
                        // stay the same instance.
                        adapter.setPlaylist(svcPl);
                    }
                }
            } else {
                // A null or empty service playlist gets the activity's playlist pushed into it,
                // then prepared and given the saved mode.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
            }
            com.CyleRia.AssalaNasri.Audio97364.isDebugEnabled();

            // Apply pending saved state after sync is complete
            if (activity.needsSync) {
                com.CyleRia.AssalaNasri.Audio97364.playFirstTrack(activity);
                com.CyleRia.AssalaNasri.Audio97364.clearNeedsSync(activity);
            }
        }

        // Runs on every connect, even when the activity has no playlist.
        com.CyleRia.AssalaNasri.Audio97364.updateModeIcons(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName n) {
        activity.serviceBound = false;
    }
}
