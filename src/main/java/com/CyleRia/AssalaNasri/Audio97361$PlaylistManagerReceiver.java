/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded list is
 * taken from Audio97361_PlaylistManager's static current-playlist slot rather than from the
 * intent. It is given the stored shuffle and repeat modes, installed as the activity's playlist,
 * pushed to the audio service and shown; a loaded list is also saved back. A missing list starts
 * an expansion, and a finished or failed expansion hides the progress spinner.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97361$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio97361 activity;

    public Audio97361$PlaylistManagerReceiver (Audio97361 activity) {
        super ();
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction ();
        Playlist newList;

        if ("com.CyleRia.AssalaNasri.Audio97361.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced, so it compares the service's list
            // with the previous one. It is also true when the service holds no list, and false
            // whenever the service is unbound, which guards the service call further down.
            boolean samePlaylist = activity.audioService != null
                                   && (activity.audioService.getPlaylist () == null
                                   || activity.audioService.getPlaylist().matches (
                                   activity.playlist));

            // The modes come from the preferences file, so the user's stored choice overrides
            // whatever the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode ();
            PlayOrder playOrder = activity.getPlaylistMode ();

            newList = Audio97361_PlaylistManager.getCurrentPlaylist ();

            // When the manager has no current list, nothing changes; the spinner is not touched in
            // this branch.
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode (repeatMode);
                activity.playlist.setPlayOrder (playOrder);

                // syncServicePlaylist may return early when the service holds a non-matching list.
                // The samePlaylist step below still installs the new list in the service if it had
                // held the old one.
                Audio97361.syncServicePlaylist (activity, activity.playlist);
                Audio97361.refreshListView (activity, activity.getListView ());
                Audio97361.updateModeIndicators (activity);

                // save backup cache
                activity.savePlaylist ();

                if (samePlaylist) {
                    activity.audioService.setPlaylist (activity.playlist);
                    activity.audioService.refresh ();
                }

                Audio97361.canUpdateSeekBar ();
                activity.updateSeekBar ();
                Audio97361.isDebugEnabled ();

                // updateSeekBar does not start the blinking time, so a paused track of this
                // playlist needs the blinking restarted here.
                if (activity.audioService != null
                    && activity.isPlayingThisPlaylist ()
                    && activity.audioService.getState () == PlaybackState.Paused) {
                    Audio97361.startTimeBlink (activity);
                }

                Audio97361.isCacheDebugEnabled ();
            }
        } else if ("com.CyleRia.AssalaNasri.Audio97361.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No cached list was available, so the manager is asked to build the list from the
            // bundled resource arrays; expandPlaylist also shows the spinner.
            activity.expandPlaylist ();
        } else if ("com.CyleRia.AssalaNasri.Audio97361.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same replacement as the loaded case, but without saving here, because
            // expandPlaylist already asked the manager to save after expanding, and without a seek
            // bar update.
            boolean samePlaylist = activity.audioService != null
                                   && (activity.audioService.getPlaylist () == null
                                   || activity.audioService.getPlaylist().matches (
                                   activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode ();
            PlayOrder playOrder = activity.getPlaylistMode ();

            newList = Audio97361_PlaylistManager.getCurrentPlaylist ();

            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode (repeatMode);
                activity.playlist.setPlayOrder (playOrder);

                Audio97361.syncServicePlaylist (activity, activity.playlist);
                Audio97361.refreshListView (activity, activity.getListView ());
                Audio97361.updateModeIndicators (activity);

                if (samePlaylist) {
                    activity.audioService.setPlaylist (activity.playlist);
                    activity.audioService.refresh ();
                }

                Audio97361.isCacheDebugEnabled ();
            }
            // Hidden even when the manager returned no list, so the spinner does not outlive the
            // expansion.
            activity.hideProgressIndicator ();
        } else if ("com.CyleRia.AssalaNasri.Audio97361.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.CyleRia.AssalaNasri.Audio97361.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra ("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // valueOf throws IllegalArgumentException for an unknown status name;
                // ERROR_EXPANDING is the only status that leads to an action, which clears the
                // spinner.
                PlaylistStatus status = PlaylistStatus.valueOf (statusText);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator ();
                        break;

                    default:
                        // do nothing
                        break;
                }
            }
        }
    }
}
