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
        Audio97362.updateGain();

        //handle paused playback
        if (audio.audioService.getState() == PlaybackState.Paused)
        {
            audio.ensurePlaying();
        }

        //sync playlist with the service
        if (audio.playlist != null && audio.audioService != null)
        {
            final Playlist bound = audio.audioService.getPlaylist();

            //bind to new playlist if null/empty
            if (bound == null || bound.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.select(Audio97362.startIndex());
            }
            //else sync UI to existing playlist, if compatible
            else if (audio.playlist.isCompatibleWith(bound))
            {
                //replace with bound copy
                audio.playlist = bound;

                audio.audioService.reload();
                audio.audioService.select(Audio97362.startIndex());
                Audio97362.startIndex();

                //point adapter at bound playlist
                final PlaylistAdapter adapter =
                    (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(bound);
                }
            }

            Audio97362.startIndex();

            //run pending playlist sync
            if (audio.pendingSync)
            {
                audio.startSyncProgress();
                audio.startPlaylistSync();
            }
        }//end if audio and service available

        // Runs whether or not a playlist was synced.
        audio.onMeteredChange();
    }//end onServiceConnected

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        audio.serviceBound = false;
    }

}//end class
