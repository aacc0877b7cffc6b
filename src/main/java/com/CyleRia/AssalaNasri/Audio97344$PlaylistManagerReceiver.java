/*
 * Handles Audio97344_PlaylistManager broadcasts for the owning Audio97344 screen. After a load or
 * an expansion it takes the manager's current playlist, stamps the persisted repeat mode and play
 * order on it, installs it in the screen, the list and the mode icons, and passes it to the audio
 * service when the service had no list or one matching the old list. A failed load starts an
 * expansion instead. An expansion result or an expansion error removes the refresh progress
 * indicator.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97344$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio97344 owner;

    public Audio97344$PlaylistManagerReceiver(final Audio97344 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before owner.playlist is replaced, because it compares the service's list
            // with the old list. After the swap the check could no longer tell that the service
            // was playing this screen's list.
            boolean serviceIsCurrent = (
                        owner.audioService != null &&
                        (owner.audioService.getPlaylist() == null ||
                        owner.audioService.getPlaylist().matches(owner.playlist)));
            final RepeatMode repeat = owner.getRepeatMode();
            final PlayOrder order = owner.getPlayOrder();
            final Playlist listPlaylist =
                    Audio97344_PlaylistManager.getCurrentPlaylist();
            if (listPlaylist != null) {
                owner.playlist = listPlaylist;
                // Apply the current repeat mode and play order
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlayOrder(order);
                owner.applyPlaylist(owner.playlist);
                owner.refreshListAdapter(owner.getListView());
                owner.updateModeIndicators();
                // requestSave stores owner.playlist as the manager's current list and starts SAVE,
                // so a freshly loaded list is written back to PLAYLIST_FILENAME.
                owner.requestSave();
                if (serviceIsCurrent) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                }
                owner.updateSeekBar();
                // updateSeekBar does not start the blink itself, so a service sitting paused on
                // this list has its elapsed time blinking again here.
                boolean paused = (owner.audioService != null &&
                        owner.isPlayingPlaylist() &&
                        owner.audioService.getState() ==
                            PlaybackState.Paused);
                if (paused) {
                    owner.startTimeBlink();
                }
            }
        }
        else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list could be used, so the list is rebuilt from the track resources;
            // expandPlaylist shows progress and the result arrives as PLAYLIST_EXPANDED.
            owner.expandPlaylist();
        }
        else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceIsCurrent = (
                    owner.audioService != null &&
                    (owner.audioService.getPlaylist() == null ||
                    owner.audioService.getPlaylist().matches(owner.playlist)));
            final RepeatMode repeat = owner.getRepeatMode();
            final PlayOrder order = owner.getPlayOrder();
            final Playlist listPlaylist =
                    Audio97344_PlaylistManager.getCurrentPlaylist();
            if (listPlaylist != null) {
                owner.playlist = listPlaylist;
                // Apply the current repeat mode and play order
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlayOrder(order);
                owner.applyPlaylist(owner.playlist);
                owner.refreshListAdapter(owner.getListView());
                owner.updateModeIndicators();
                if (serviceIsCurrent) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();
                }
            }
            // Make sure the refresh progress indicator is removed
            owner.hideProgress();
        }
        else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.CyleRia.AssalaNasri.Audio97344.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws when the extra is not a PlaylistStatus constant name. Only
                // ERROR_EXPANDING gets any handling.
                PlaylistStatus playlistStatus =
                        PlaylistStatus.valueOf(statusString);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    // Make sure the refresh progress indicator is removed
                    owner.hideProgress();
                    break;
                default:
                    break;
                
                }
            }
        }
    }
}
