/*
 * Links an Audio97236 activity to AudioService. On connect it stores the service, refreshes the
 * player UI, and reconciles the playlists the two hold, so that both end up with one playlist and
 * the service selects the activity's current index. A pending list refresh then starts the first
 * track. On disconnect only the bound flag is cleared; audioService keeps its last value.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio97236 activity;

   AudioServiceConnection(Audio97236 activity) {
      this.activity = activity;
   }

   /**
    * audioService and serviceBound are set before updatePlayerUi so that the UI update already
    * sees the bound service.
    */
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updatePlayerUi();
      Audio97236.isDebugEnabled();
      // A paused service's elapsed time blinks as soon as the connection is made.
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.startTimeBlink();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A non-empty service copy of this same playlist replaces the activity's; an empty one
         // gets the activity's playlist.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Playlists that don't match change nothing: the service keeps its own list and the
            // activity keeps its list.
            if(this.activity.playlist.matches(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.refresh();
               AudioService service = this.activity.audioService;
               service.selectTrack(this.activity.playlist.getCurrentIndex());
               Audio97236.isDebugEnabled();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(null != adapter) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // An empty or null service playlist is replaced, and the service then jumps to the
            // activity's current index.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            service.selectTrack(this.activity.playlist.getCurrentIndex());
         }

         Audio97236.isDebugEnabled();
         // The pending flag is only consumed when a playlist exists; otherwise it stays set for a
         // later connection.
         if(this.activity.listRefreshPending) {
            this.activity.playFirstTrack();
            this.activity.listRefreshPending = false;
         }
      }

      // Mode indicators are updated on every connection, even when the activity has no playlist.
      this.activity.updateModeIndicators();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceBound = false;
   }
}
