package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Same reconciliation as AudioServiceConnection2, for Audio97344.
 */
final class AudioServiceConnectionAlt
  implements ServiceConnection
{
  final Audio97344 player;
  
  AudioServiceConnectionAlt(Audio97344 audio)
  {
    player = audio;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    player.audioService = ((AudioService)((ServiceBinder)binder).getService());
    player.audioServiceBound = true;
    player.refreshControls();
    Audio97344.access$4000();
    if (player.audioService.getState() == PlaybackState.Paused) {
      Audio97344.access$6800(player);
    }
    if ((player.playlist != null) && (player.audioService != null))
    {
      Playlist playlist = player.audioService.getPlaylist();
      // Empty or absent service playlist is replaced by the activity's.
      if ((playlist != null) && (playlist.size() != 0))
      {
        // adopt the service's playlist when it matches the one shown here
        if (player.playlist.matches(playlist))
        {
          // Reuses the service's instance so both sides share one object.
          player.playlist = playlist;
          player.audioService.syncPlaylist();
          player.audioService.setSourceKey(Audio97344.access$4800());
          Audio97344.access$4800();
          PlaylistAdapter listAdapter = (PlaylistAdapter)player.getListAdapter();
          if (listAdapter != null) {
            listAdapter.setPlaylist(playlist);
          }
        }
      }
      else
      {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.syncPlaylist();
        player.audioService.setSourceKey(Audio97344.access$4800());
      }
      Audio97344.access$4800();
      // Restore runs after the playlist handover so it acts on the synced list.
      if (player.restorePending)
      {
        Audio97344.access$7600(player);
        Audio97344.access$7700(player);
      }
    }
    Audio97344.access$7100(player);
  }
  
  /**
   * Only the flag is cleared; audioService keeps its reference.
   */
  public final void onServiceDisconnected(ComponentName name)
  {
    player.audioServiceBound = false;
  }
}
