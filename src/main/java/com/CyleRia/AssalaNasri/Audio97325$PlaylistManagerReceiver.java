/*
 * Handles the result broadcasts that Audio97325_PlaylistManager sends after the activity asks it
 * to load, expand or save the playlist. For a loaded or expanded list, it takes the new playlist
 * from the manager's static current-playlist slot and applies the repeat mode and play order
 * stored in preferences. It then syncs the list with the audio service, rebinds the list view and
 * updates the two mode indicators. Whether the service should receive the new list is decided
 * before the activity's playlist field is replaced, because the test compares the service's list
 * with the old one. PLAYLIST_NOT_LOADED starts an expansion of the built-in playlist instead, and
 * only an expansion or an ERROR_EXPANDING status hides the progress indicator.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97325$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio97325 activity;

    public Audio97325$PlaylistManagerReceiver(Audio97325 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // Loaded and expanded playlists are handled alike, except that a loaded one is saved again
        // and a paused player restarts the time blink.
        if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_LOADED".
                equals(action)) {
            /* Only switch the service to the new playlist if it was playing our old one. */
            final boolean syncWithService =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().matches(activity.playlist));
            // The stored modes are read before the swap, so the user's saved choice overrides
            // whatever modes the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            // The manager passes the list through a static field rather than the intent; a null
            // slot leaves the activity's playlist and its views untouched.
            final Playlist newList = Audio97325_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // When the service's list matches the new one, syncPlaylist copies the service's
                // current index and state into it and hands it over; it returns early when the two
                // lists differ.
                activity.syncPlaylist(activity.playlist);
                // refreshList rebinds the adapter and restores the scroll position that
                // savePlaybackPosition stored.
                activity.refreshList(activity.getListView());
                // Set the initial state of the playlist modes from the preferences.
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only the loaded branch writes the list back, so the saved copy gets the modes
                // that were just applied.
                activity.savePlaylist();
                if (syncWithService) {
                    // This covers a service that held the old list when the new list does not
                    // match it, the case in which syncPlaylist returned early.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                final Audio97325 downloadSafeHost = activity;
                // Restarts the time blink just as the Paused case of the audio service receiver
                // does, so a reload during a pause keeps the paused display.
                if (activity.audioService != null &&
                        activity.isPlayingOurPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.timeBlinker != null) {
                        activity.timeBlinker.start();
                    }
                }
            }
        } else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
                equals(action)) {
            /* No saved playlist; expand the built-in one instead. */
            activity.expandPlaylist();
        } else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
                equals(action)) {
            // This is the same test as for a loaded list, and it is again made before the playlist
            // field is replaced.
            final boolean syncWithService =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();

            final Playlist newList = Audio97325_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Set the initial state of the playlist modes from the preferences.
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (syncWithService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // This runs even when the manager's slot is empty, so the spinner always ends after an
            // expansion broadcast.
            activity.hidePlaylistProgress();
        } else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_SAVED".
                equals(action)) {
            /* Nothing to do once the playlist is saved. */
        } else if ("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.ERROR".
                equals(action)) {
            final String statusStr =
                    intent.getStringExtra(
                            "com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // A status that is not a PlaylistStatus name throws; only ERROR_EXPANDING ends the
                // progress display.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hidePlaylistProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
