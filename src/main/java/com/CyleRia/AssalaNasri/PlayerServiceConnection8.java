/*
 * Connects a PlayerActivity to the audio service and, on connect, brings the screen and the
 * service onto one playlist. It stores the service and the bound flag in the activity, refreshes
 * the views, and then compares the screen's playlist with the service's. If the service's playlist
 * is empty, the screen's is handed over; if it is the same playlist, the screen adopts the
 * service's. A disconnect only clears the bound flag.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Audio service connection of screen 97330 (PlayerActivity), as PlayerServiceConnection2 is 97337's
@SuppressWarnings("all")
final class PlayerServiceConnection8 implements ServiceConnection
{
    /**
     * The screen whose fields this callback writes; it is set once in the constructor.
     */
    final PlayerActivity activity;
    
    PlayerServiceConnection8(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Both fields are set before onAudioServiceConnected and the view updates, so those calls
        // see the bound service.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        
        activity.onAudioServiceConnected();
        
        activity.updatePlaybackViews();
        
        // Show paused state if the service is paused
        if (activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.showPausedState();
        }
        
        // If we have a playlist, connect it to the service
        if (activity.playlist != null && activity.audioService != null)
        {
            // Check if service already has a playlist
            Playlist servicePlaylist;
            servicePlaylist = activity.audioService.getPlaylist();
            
            // A missing or empty service playlist is replaced by ours. A non-empty one is adopted
            // only if it is the same playlist (matches). Otherwise both playlists stay as they are.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // Service has no playlist - set ours
                activity.audioService.setPlaylist(activity.playlist);
                // Both hand-over branches first refresh the service and then select the track
                // index that refreshPlaybackState returns.
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.refreshPlaybackState());
            }
            else if (activity.playlist.matches(servicePlaylist))
            {
                // Take over the service's playlist
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.selectTrack(activity.refreshPlaybackState());
                
                activity.refreshPlaybackState();
                
                // Point the adapter at the service's playlist
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                // getListAdapter gives null while no adapter is set, and then there is nothing to
                // repoint.
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            // This runs in all three cases, including the one where the playlists differ and each
            // side keeps its own.
            activity.refreshPlaybackState();
            
            // Restore state and selection if pending
            if (activity.pendingRestore)
            {
                // The saved state is restored before the selection, and only once the playlist has
                // been matched with the service.
                activity.restoreState();
                activity.restoreSelection();
            }
        }
        
        // Runs on every connect, with or without a playlist.
        activity.updateListView();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared here. The audioService reference is kept.
        activity.serviceBound = false;
    }
}
