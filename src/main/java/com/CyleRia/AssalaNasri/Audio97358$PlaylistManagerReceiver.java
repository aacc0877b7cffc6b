/*
 * Reacts to broadcasts from the playlist manager service by replacing the activity's playlist with
 * the one the manager holds in its static slot. On load or expansion it carries the stored repeat
 * mode and play order over to the new list, hands the list to the audio service, and redraws the
 * list and indicators. A loaded list is also saved back, and an expanded one ends the refresh
 * spinner. A NOT_LOADED broadcast falls back to expanding the playlist from resources, and that
 * result returns as PLAYLIST_EXPANDED.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97358$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio97358 activity;

    public Audio97358$PlaylistManagerReceiver(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playerAttached;
        String action = intent.getAction();
        if ("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before the playlist is replaced: true when the service has no playlist or
            // plays one matching the old list, and only then does the service receive the new one.
            playerAttached = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService
                            .getPlaylist().matches(this.activity.playlist));
            // Both modes come from stored preferences (see getRepeatMode) and are pushed onto the
            // new list, so loading never changes what the user chose.
            RepeatMode oldRepeat = this.activity.getRepeatMode();
            PlayOrder oldOrder = this.activity.getPlaylistMode();
            // A null current playlist means nothing was produced; the broadcast is then ignored
            // and the old list stays.
            Playlist p = Audio97358_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                this.activity.playlist = p;
                this.activity.playlist.setRepeatMode(oldRepeat);
                this.activity.playlist.setPlayOrder(oldOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity
                        .getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity
                        .getRepeatMode());
                // Writes the freshly loaded list back through the manager's SAVE action.
                this.activity.savePlaylist();
                if (playerAttached) {
                    this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // If the service is paused on this list, the time label is set blinking again,
                // matching what the Paused state broadcast does.
                if (this.activity.audioService != null
                        && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused
                        && this.activity.timeBlinker != null) {
                    this.activity.timeBlinker.start();
                }
            }
        } else if ("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing usable was loaded, so the list is rebuilt from the resource arrays; the
            // result comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same carry-over as for a load, except that the expanded list is not saved here and
            // the spinner is hidden afterwards.
            playerAttached = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService
                            .getPlaylist().matches(this.activity.playlist));
            RepeatMode oldRepeat = this.activity.getRepeatMode();
            PlayOrder oldOrder = this.activity.getPlaylistMode();
            Playlist p = Audio97358_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                this.activity.playlist = p;
                this.activity.playlist.setRepeatMode(oldRepeat);
                this.activity.playlist.setPlayOrder(oldOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity
                        .getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity
                        .getRepeatMode());
                if (playerAttached) {
                    this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist was produced, so an empty expansion does
            // not leave it running.
            this.activity.hideProgress();
        } else if (!"com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.ERROR"
                        .equals(action)) {
            // PLAYLIST_SAVED matches none of the branches, so only ERROR gets here. Only
            // ERROR_EXPANDING changes the screen, by hiding the spinner. A missing status is
            // ignored, and an unknown one makes valueOf throw.
            String status_name = intent
                    .getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
            if (status_name != null) {
                PlaylistStatus status = PlaylistStatus
                        .valueOf(status_name);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
