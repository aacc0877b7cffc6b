/*
 * Connects the activity to the playback service and brings the two into line when the connection
 * comes up. On connect it stores the service and sets the bound flag, refreshes the controls, then
 * reconciles playlists. An empty service playlist takes the activity's; a matching one replaces
 * the activity's list and the adapter's. A pending restore is played only after that
 * reconciliation, and the mode indicators are refreshed last on every connect.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection
{
    /**
     * Activity whose service fields and playlist this connection writes.
     */
    final Audio97352 activity;
    AudioServiceConnectionAlt2(final Audio97352 activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder binder)
    {
        // The binder is expected to be a ServiceBinder; any other binder fails this cast with a
        // ClassCastException.
        final ServiceBinder mbinder = (ServiceBinder) binder;
        this.activity.audioService = (AudioService) mbinder.getService();
        this.activity.serviceBound = true;
        this.activity.updateControls();
        final PlaybackState state = this.activity.audioService.getState();
        // A paused service starts the time blink so the controls match that state.
        if (state == PlaybackState.Paused)
        {
            this.activity.startTimeBlink();
        }
        
        if (this.activity.playlist != null)
        {
            if (this.activity.audioService != null)
            {
                // When the service holds a different non-empty playlist, neither side is changed
                // and the service keeps its own list.
                final Playlist ulist = this.activity.audioService.getPlaylist();
                // An empty service playlist is replaced by the activity's; a non-empty one that
                // matches this playlist is adopted by the activity and the adapter.
                if ((ulist == null) || (ulist.size() == 0))
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                    this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
                }
                else if (this.activity.playlist.matches(ulist))
                {
                    this.activity.playlist = ulist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.selectTrack(this.activity.playlist.getCurrentIndex());
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(ulist);
                }
            }
            // Reached only when the activity has a playlist, after the sync above. The flag is
            // cleared after playItem(0), so a later reconnect does not start the first item again.
            if (this.activity.pendingRestore)
            {
                this.activity.playItem(0);
                this.activity.pendingRestore = false;
            }
        }
        this.activity.updateModeIndicators();
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
