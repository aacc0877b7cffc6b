package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the bound audio service into the activity and reconciles the two playlists.
 */
final class MainServiceConnection implements ServiceConnection {
   final Audio97235 activity;

   MainServiceConnection(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updatePlayerUi();
      Audio97235.refreshPlayerState();
      // A paused service is resumed as soon as the connection is made.
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         Audio97235.resumePlayback(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A non-empty service playlist wins when the activity's copy needs an update; an empty or
         // null one is replaced by the activity's playlist instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.needsUpdate(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.refresh();
               AudioService service = this.activity.audioService;
               Audio97235 owner = this.activity;
               service.setPlayIndex(Audio97235.getPlaybackIndex());
               owner = this.activity;
               Audio97235.getPlaybackIndex();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(null != adapter) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            Audio97235 owner = this.activity;
            service.setPlayIndex(Audio97235.getPlaybackIndex());
         }

         Audio97235.getPlaybackIndex();
         // A list refresh deferred until the service was bound is carried out now.
         if(this.activity.listRefreshPending) {
            Audio97235.refreshPendingList(this.activity);
            Audio97235.refreshPlayerControls(this.activity);
         }
      }

      // Runs on every connection, whether or not a playlist is set.
      Audio97235.onConnectionReady(this.activity);
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceBound = false;
   }
}
