package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection
{
    final Audio97352 activity;
    AudioServiceConnectionAlt2(final Audio97352 activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder binder)
    {
        final ServiceBinder mbinder = (ServiceBinder) binder;
        // Assumes the binder is a local ServiceBinder wrapping an AudioService; any other binder
        // throws ClassCastException.
        this.activity.audioService = (AudioService) mbinder.getService();
        this.activity.serviceBound = true;
        this.activity.updateControls();
        Audio97352.access$4000();
        final PlaybackState state = this.activity.audioService.getState();
        // A paused service gets access$6800 so the controls match that state.
        if (state == PlaybackState.Paused)
        {
            Audio97352.access$6800(this.activity);
        }
        
        if (this.activity.playlist != null)
        {
            if (this.activity.audioService != null)
            {
                final Playlist ulist = this.activity.audioService.getPlaylist();
                // An empty service playlist is replaced by the activity's; a different non-empty
                // one wins and is adopted by the activity and the adapter.
                if ((ulist == null) || (ulist.size() == 0))
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                    this.activity.audioService.configure(Audio97352.access$4800());
                }
                else if (this.activity.playlist.differsFrom(ulist))
                {
                    this.activity.playlist = ulist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.configure(Audio97352.access$4800());
                    Audio97352.access$4800();
                    final TrackListAdapter adapter = (TrackListAdapter) this.activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(ulist);
                }
            }
            Audio97352.access$4800();
            // A restore deferred until the service was bound runs here, once the playlist is
            // settled.
            if (this.activity.pendingRestore)
            {
                Audio97352.access$7600(this.activity);
                Audio97352.access$7700(this.activity);
            }
        }
        Audio97352.access$7100(this.activity);
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Leaves audioService set; callers check serviceBound and null separately.
        this.activity.serviceBound = false;
    }
}
