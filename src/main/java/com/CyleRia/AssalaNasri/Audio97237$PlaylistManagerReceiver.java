/*
 * Applies results from Audio97237_PlaylistManager to the owning screen. On a loaded or expanded
 * result it takes the manager's current playlist, puts the stored repeat and play-order modes back
 * on it, syncs it into the service, and rebinds the list and mode icons. The playlist is also
 * handed to the service only when the service was already on an equivalent playlist. A failed load
 * starts an expansion, an expand result or an expanding error hides the refresh spinner, and saved
 * broadcasts are ignored. Only the loaded branch saves the playlist again and restarts the blink
 * for a paused track.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97237$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio97237 activity;

   public Audio97237$PlaylistManagerReceiver(Audio97237 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean updateService = true;
      String action = intent.getAction();
      if("com.CyleRia.AssalaNasri.Audio97237.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is checked before the screen's playlist is replaced. The service is updated later
         // only if it exists and either has no playlist or has one matching the old screen
         // playlist; otherwise it is left alone.
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            updateService = false;
         }

         // The stored modes override whatever the new playlist object carries.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlayOrder playOrder = this.activity.getShuffleMode();
         Playlist loaded = Audio97237_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlayOrder(playOrder);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.applyListAdapter(this.activity.getListView());
            this.activity.updateModeIndicators();
            this.activity.savePlaylist();
            // updateService can be true only if audioService was non-null at the check above.
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }

            this.activity.refreshControls();
            // Restarts the blink so that a paused track still blinks after the list is rebuilt.
            if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
               this.activity.startTimeBlink();
            }
         }
      } else if("com.CyleRia.AssalaNasri.Audio97237.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // With nothing loaded, expandPlaylist rebuilds the playlist from the app's resource
         // arrays and also shows the spinner.
         this.activity.expandPlaylist();
      } else if("com.CyleRia.AssalaNasri.Audio97237.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlayOrder playOrder = this.activity.getShuffleMode();
         Playlist expanded = Audio97237_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlayOrder(playOrder);
            this.activity.syncServicePlaylist(this.activity.playlist);
            this.activity.applyListAdapter(this.activity.getListView());
            this.activity.updateModeIndicators();
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refresh();
            }
         }

         // The spinner is hidden even when the manager has no current playlist, so it stops
         // whatever the outcome.
         this.activity.hideProgressAction();
      } else if(!"com.CyleRia.AssalaNasri.Audio97237.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         if("com.CyleRia.AssalaNasri.Audio97237.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
            if(status != null) {
               // valueOf throws if the STATUS extra names no PlaylistStatus constant. Only
               // ERROR_EXPANDING has an effect, which is to stop the spinner.
               PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
               switch(playlistStatus) {
               case ERROR_EXPANDING:
                  this.activity.hideProgressAction();
                  break;
               default:
                  break;
               }
            }
         }
      }

   }
}
