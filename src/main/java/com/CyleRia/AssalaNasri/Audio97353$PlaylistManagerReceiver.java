/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is
 * fetched from Audio97353_PlaylistManager's static getPlaylist, not from the intent. It takes the
 * shuffle and repeat modes from preferences, is synced into the audio service and shown in the
 * list, and the indicators are redrawn. A failed load starts an expansion instead, and an
 * expansion error hides the refresh progress. The activity registers the receiver in onStart and
 * unregisters it in onStop.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97353$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; all work is done by calling back into this activity.
     */
    final Audio97353 audio;

    public Audio97353$PlaylistManagerReceiver(Audio97353 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        action = intent.getAction();
        if ("com.CyleRia.AssalaNasri.Audio97353.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before audio.playlist is replaced, so the match test compares the service's
            // playlist with the previous playlist, not with the new one.
            boolean needRestart = false;
            // Playback restarts when the service has no playlist or already plays ours.
            if (audio.audioService != null) {
                if ((audio.audioService.getPlaylist() == null) || (audio.audioService.getPlaylist().matches(audio.playlist))) {
                    needRestart = true;
                }
            }
            // The modes come from preferences and are written onto the new playlist, so the user's
            // saved choices override whatever modes the loaded file carried.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder order = audio.getPlaylistMode();
            Playlist newPlaylist = Audio97353_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(order);
                // Assigning audio.playlist first matters: syncServicePlaylist compares the service
                // playlist with that field while handing over its argument.
                audio.syncServicePlaylist(audio.playlist);
                audio.refreshListAdapter(audio.getListView());
                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());
                // Only the load path saves here; the expansion path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist puts on the EXPAND intent.
                audio.savePlaylist();
                if (needRestart) {
                    // needRestart can only be true when audioService was non-null at the top of
                    // this branch, which is what makes this dereference reach a service.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
                audio.updateSeekBar();
                // If the service is paused on this playlist, the elapsed time resumes blinking,
                // matching what a Paused state broadcast would show.
                if (audio.audioService != null && audio.isPlayingOurPlaylist()) {
                    if (audio.audioService.getState() == PlaybackState.Paused) {
                        audio.startTimeBlink();
                    }
                }
            }
        } else if ("com.CyleRia.AssalaNasri.Audio97353.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced nothing (for example an old or missing saved file) falls back
            // to rebuilding the playlist from the resource arrays.
            audio.expandPlaylist();
        } else if ("com.CyleRia.AssalaNasri.Audio97353.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same restart rule as the load branch, again evaluated against the playlist that is
            // about to be replaced.
            boolean needRestart = false;
            // Playback restarts when the service has no playlist or already plays ours.
            if (audio.audioService != null) {
                if ((audio.audioService.getPlaylist() == null) || (audio.audioService.getPlaylist().matches(audio.playlist))) {
                    needRestart = true;
                }
            }
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder order = audio.getPlaylistMode();
            Playlist newPlaylist = Audio97353_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(order);
                audio.syncServicePlaylist(audio.playlist);
                audio.refreshListAdapter(audio.getListView());
                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());
                if (needRestart) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }
            // Progress is hidden even when getPlaylist returned null, so the refresh spinner does
            // not stay up after a finished expansion.
            audio.hideRefreshProgress();
        } else if ("com.CyleRia.AssalaNasri.Audio97353.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString;
            // The status extra, when present, must name a PlaylistStatus constant; only
            // ERROR_EXPANDING has an effect, and every other status is ignored.
            statusString = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
