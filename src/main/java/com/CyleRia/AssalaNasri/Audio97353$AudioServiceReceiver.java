/*
 * Turns AudioService broadcasts into updates of the activity's controls. A state change drives the
 * track title, the play/pause buttons, the seek bar and the elapsed-time blink. A position change
 * moves the seek bar and the elapsed time, and now-playing text or an error message replaces the
 * title. Every broadcast is ignored unless the service is playing the activity's own playlist. The
 * activity registers the receiver in onStart and unregisters it in onStop, so it only acts while
 * the activity is started.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97353$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every UI change below goes through this activity's
     * package-visible fields and methods.
     */
    final Audio97353 audio;

    public Audio97353$AudioServiceReceiver(Audio97353 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent playerIntent) {
        String action = playerIntent.getAction();

        // Gate for all actions: broadcasts about playback of some other playlist leave this
        // screen's title, buttons and seek bar untouched.
        if (audio.isPlayingOurPlaylist()) {
            if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = playerIntent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
                playerIntent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf rejects any other string.
                switch (PlaybackState.valueOf(stateString)) {
                    // Preparing shows the pause button and rewinds the seek bar and elapsed time
                    // to zero before any position broadcast arrives.
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        audio.stopTimeBlink();
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        audio.updateSeekBar();
                        audio.updatePlayPauseButtons(true);
                        audio.stopTimeBlink();
                        break;
                    // On stop the title is blanked unless it already shows the no_track
                    // placeholder, so the placeholder text survives a stop.
                    case Stopped:
                        audio.resetSeekBar();
                        audio.updatePlayPauseButtons(false);
                        audio.stopTimeBlink();
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;
                    // Paused is the only state that starts the blink; the other three handled
                    // states stop it and leave the time visible.
                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        // Paused starts the time blink instead of stopping it.
                        audio.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, whichever case ran, so rows
                // reflect the new playback state.
                BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // The position uses the same scale as the seek bar's max, which updateSeekBar
                    // sets from the service's duration; a missing extra reads as 0.
                    int seekPosition = playerIntent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = playerIntent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
                // A null or empty title becomes the no_track placeholder. A real title is replaced
                // by "" when the service is stopped and the current title is not the placeholder.
                // For example, "Song" arriving while stopped, with the title showing "Old", leaves
                // the title empty.
                if (title == null || title.length() == 0) {
                    title = audio.getString(R.string.no_track);
                } else if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped
                        && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                    title = "";
                }
                audio.setTrackTitle(title);
            } else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title; an error broadcast without the extra
                // changes nothing.
                String errorText = playerIntent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    audio.setTrackTitle(errorText);
                }
            }
        }
    }
    
}
