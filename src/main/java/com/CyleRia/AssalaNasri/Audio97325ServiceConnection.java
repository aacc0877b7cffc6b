/*
 * On connect, stores the service, marks it connected, syncs the seek bar and starts the time
 * blinker if the player is paused. It then settles the shared playlist: a service with nothing
 * queued adopts the screen's list, and a service already on a matching list hands its own instance
 * to the screen and its adapter; in both cases the screen's current index is reselected. A pending
 * first sync plays track 0 once, and the shuffle and repeat indicators are redrawn. Disconnect
 * only clears serviceConnected, and audioService keeps its reference.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service for Audio97325: takes the service from its binder, refreshes
 * the controls and settles which playlist the service and the screen share.
 */
final class Audio97325ServiceConnection implements ServiceConnection
{
    private final Audio97325 activity;

    Audio97325ServiceConnection(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            if (activity.timeBlinker != null) {
                activity.timeBlinker.start();
            }
        }
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the screen's playlist; one that
            // holds this screen's playlist gives the screen its instance.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // From here the screen and the service hold the same Playlist object, so an index
                // change made by either is seen by both.
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.playlist.getCurrentIndex());
                final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs after either branch or neither, so even with the service on an unrelated
            // list playTrack(0) is called once and the flag is cleared.
            if (activity.initialSyncPending) {
                activity.playTrack(0);
                activity.initialSyncPending = false;
            }
        }
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceConnected = false;
    }
}
