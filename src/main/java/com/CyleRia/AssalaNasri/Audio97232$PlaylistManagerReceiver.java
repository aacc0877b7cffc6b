/*
 * Applies the results that Audio97232_PlaylistManager broadcasts to Audio97232. The playlist
 * itself does not travel in the intent. On a loaded or expanded result the receiver fetches it
 * from the manager's static getPlaylist and stamps it with the repeat and play-order modes stored
 * in preferences. It then hands the playlist to the activity and the service and refreshes the
 * list and mode indicators. A failed load triggers an expansion from the bundled resources, whose
 * result arrives later as PLAYLIST_EXPANDED; an expansion error only hides the progress indicator.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97232$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio97232 activity;

    public Audio97232$PlaylistManagerReceiver(Audio97232 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService ends false when no service is bound, or when the service holds a
            // playlist that does not match the activity's. It is computed before the field is
            // replaced below, so it compares against the old playlist.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }

            // The modes come from preferences and override whatever the loaded playlist carried,
            // so the user's latest choices win.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = Audio97232_PlaylistManager.getPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio97232.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio97232.refreshListOf(this.activity, this.activity.getListView());
                Audio97232.updateModeIndicators(this.activity);
                // Only a loaded playlist is saved here, because the expand request already asks
                // the manager to save after expanding.
                this.activity.savePlaylist();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                Audio97232.isDebugEnabled();
                this.activity.updateControls();
                Audio97232.isVerboseEnabled();
                // When the service is paused on this playlist, the elapsed time starts blinking
                // again, as a Paused state broadcast would make it.
                if(this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio97232.startTimeBlink(this.activity);
                }

                Audio97232.isTraceEnabled();
            }
        }
        else if("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        }
        else if("com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = Audio97232_PlaylistManager.getPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio97232.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio97232.refreshListOf(this.activity, this.activity.getListView());
                Audio97232.updateModeIndicators(this.activity);
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                Audio97232.isTraceEnabled();
            }

            // The progress indicator is hidden even when the manager returned no playlist.
            this.activity.hideExpandProgress();
        }
        else if(!"com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AssalaNasri.Audio97232.PlaylistManager.broadcast.ERROR".equals(action)) {
            // On the error action, a present STATUS extra must name a PlaylistStatus constant,
            // since valueOf throws otherwise. Only ERROR_EXPANDING acts, and PLAYLIST_SAVED gets
            // no handling.
            String status = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
            if(status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideExpandProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
