package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callback for AudioService connection. */
final class AudioServiceConnection7 implements ServiceConnection
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates an Audio service connection object.
     *
     * @param activity The Audio activity running the service.
     */
    AudioServiceConnection7(final Audio97362 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
        final IBinder service)
    {
        //get bound service
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Set after audioService is assigned, so code checking the flag finds a usable service.
        audio.serviceBound = true;

        //update seek bar
        audio.updateSeekBar();
        Audio97362.isDebugEnabled();

        //handle paused playback
        if (audio.audioService.getState() == PlaybackState.Paused)
        {
            Audio97362.startTimeBlink(audio);
        }

        //sync playlist with the service
        if (audio.playlist != null && audio.audioService != null)
        {
            final Playlist bound = audio.audioService.getPlaylist();

            //bind to new playlist if null/empty
            if (bound == null || bound.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.selectTrack(audio.playlist.getCurrentIndex());
            }
            //else sync UI to existing playlist, if compatible
            else if (audio.playlist.matches(bound))
            {
                //replace with bound copy
                audio.playlist = bound;

                audio.audioService.refresh();
                audio.audioService.selectTrack(audio.playlist.getCurrentIndex());
                Audio97362.isDebugEnabled();

                //point adapter at bound playlist
                final PlaylistAdapter adapter =
                    (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(bound);
                }
            }

            Audio97362.isDebugEnabled();

            //run pending playlist sync
            if (audio.pendingSync)
            {
                Audio97362.playFirstTrack(audio);
                Audio97362.clearPendingSync(audio);
            }
        }//end if audio and service available

        // Runs whether or not a playlist was synced.
        Audio97362.updateModeIndicators(audio);
    }//end onServiceConnected

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        audio.serviceBound = false;
    }

}//end class
