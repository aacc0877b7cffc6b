/*
 * Links Audio97235 to AudioService. On connect it stores the service, updates the player UI,
 * starts the time blink when paused, and makes the activity and the service share one playlist
 * with the activity's current index selected. A pending list refresh then plays track 0.
 * Disconnect only clears serviceBound and leaves audioService as it was.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MainServiceConnection implements ServiceConnection {
   final Audio97235 activity;

   MainServiceConnection(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Fields are set before updatePlayerUi so the UI code sees the bound service.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updatePlayerUi();
      Audio97235.isDebugEnabled();
      // A paused service makes the elapsed time blink as soon as the connection is made.
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.startTimeBlink();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // A non-empty service playlist of this same list wins, so both share one object; an empty
         // or null one is replaced by the activity's playlist instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // For a different non-empty playlist nothing is swapped or selected; each side keeps
            // its own list.
            if(this.activity.playlist.matches(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.refresh();
               AudioService service = this.activity.audioService;
               Audio97235 owner = this.activity;
               // Selection happens after refresh, using the index the now-shared playlist carries.
               service.selectTrack(this.activity.playlist.getCurrentIndex());
               owner = this.activity;
               Audio97235.isDebugEnabled();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(null != adapter) {
                  // The adapter is pointed at the service's playlist so the list shows the object
                  // the service plays.
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // The service takes the activity's playlist, then refreshes and selects the activity's
            // current index.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            AudioService service = this.activity.audioService;
            Audio97235 owner = this.activity;
            service.selectTrack(this.activity.playlist.getCurrentIndex());
         }

         Audio97235.isDebugEnabled();
         // The flag is only read and cleared when a playlist exists, so otherwise it survives to
         // the next connection.
         if(this.activity.listRefreshPending) {
            this.activity.playTrack(0);
            this.activity.listRefreshPending = false;
         }
      }

      // Indicators update on every connection, with or without a playlist.
      this.activity.updateIndicators();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceBound = false;
   }
}
