/*
 * Connects the Audio97344 screen to the playback service. On connect it stores the service, sets
 * serviceConnected, updates the seek bar and starts the time blink if playback is paused. When the
 * service's playlist matches, the screen switches to the service's instance; when the service has
 * no tracks, it receives the screen's list and current index. A pending needsInitialScroll then
 * plays item 0. Disconnecting clears only serviceConnected.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
    player.serviceConnected = true;
    player.updateSeekBar();
    if (player.audioService.getState() == PlaybackState.Paused) {
      player.startTimeBlink();
    }
    if ((player.playlist != null) && (player.audioService != null))
    {
      Playlist playlist = player.audioService.getPlaylist();
      // A null or zero-size service playlist sends control to the else branch, which pushes the
      // screen's list into the service.
      if ((playlist != null) && (playlist.size() != 0))
      {
        // adopt the service's playlist when it matches the one shown here
        if (player.playlist.matches(playlist))
        {
          // Replacing the screen's list with the service's object keeps both pointing at the same
          // playlist; a mismatch leaves both untouched.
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
      // Resetting the flag after playItem(0) keeps a reconnect from replaying the first item.
      if (player.needsInitialScroll)
      {
        player.playItem(0);
        player.needsInitialScroll = false;
      }
    }
    player.updateModeIndicators();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    player.serviceConnected = false;
  }
}
