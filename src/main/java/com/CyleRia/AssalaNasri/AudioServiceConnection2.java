/*
 * Connects the Audio97342 screen to the playback service. On connect it stores the service,
 * refreshes the controls and starts the time blink if playback is paused. It then reconciles
 * playlists: it adopts the service's list when it matches the screen's, or hands the screen's list
 * to the service when the service has none. Finally it plays the first item if a restore is
 * pending. On disconnect only the bound flag is cleared, and audioService keeps its last value.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{
  final Audio97342 player;
  
  AudioServiceConnection2(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService; any other binder fails the
    // casts with ClassCastException.
    player.audioService = ((AudioService)((ServiceBinder)binder).getService());
    player.audioServiceBound = true;
    player.refreshControls();
    if (player.audioService.getState() == PlaybackState.Paused) {
      player.startTimeBlink();
    }
    if ((player.playlist != null) && (player.audioService != null))
    {
      Playlist playlist = player.audioService.getPlaylist();
      // A null or empty service playlist counts as none, so the else branch hands the screen's
      // playlist to the service.
      if ((playlist != null) && (playlist.size() != 0))
      {
        // adopt the service's playlist when it matches the one shown here
        if (player.playlist.matches(playlist))
        {
          // After this the screen and the service share one playlist instance; when the lists do
          // not match, nothing here changes.
          player.playlist = playlist;
          player.audioService.refresh();
          player.audioService.selectTrack(player.playlist.getCurrentIndex());
          PlaylistAdapter listAdapter = (PlaylistAdapter)player.getListAdapter();
          if (listAdapter != null) {
            listAdapter.setPlaylist(playlist);
          }
        }
      }
      else
      {
        player.audioService.setPlaylist(player.playlist);
        player.audioService.refresh();
        player.audioService.selectTrack(player.playlist.getCurrentIndex());
      }
      // The flag is cleared after playItem(0), so a later reconnect does not start from the first
      // item again.
      if (player.restorePending)
      {
        player.playItem(0);
        player.restorePending = false;
      }
    }
    player.updateModeIndicators();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    player.audioServiceBound = false;
  }
}
