/*
 * Turns playback broadcasts from the audio service into updates on the Audio97325 screen that
 * created this receiver. Every action is ignored unless isPlayingOurPlaylist reports that the
 * service is playing the activity's own playlist. STATE_CHANGED carries a PlaybackState name and
 * drives the play and pause buttons, the seek bar, the time text and the time blinker, and then
 * redraws the list rows. POSITION_CHANGED moves the seek bar, while NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title line. The receiver writes the activity's package-visible view fields
 * directly, so each of those fields may be null until it is looked up.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio97325$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity registers this instance in onStart, then unregisters it and drops the reference
     * in onStop.
     */
    final Audio97325 activity;

    public Audio97325$AudioServiceReceiver(Audio97325 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        final String action = receivedIntent.getAction();
        // A broadcast about any other playlist is dropped, so a service that is playing something
        // else never changes this screen.
        if (activity.isPlayingOurPlaylist())
        {
            if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action))
            {
                final String newStateStr =
                        receivedIntent.getStringExtra(
                            "com.CyleRia.AssalaNasri.extra.STATE");
                final int playerType =
                        receivedIntent.getIntExtra(
                            "com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing, so the sender must include a
                // valid PlaybackState name.
                final PlaybackState newState = PlaybackState.valueOf(newStateStr);
                // Only these four states change views; any other state still reaches the row
                // refresh below.
                switch (newState) {
                    case Paused:
                        // Passing false shows the play button and hides pause, whichever playlist
                        // the service holds.
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null) {
                            // In the paused state the time blink is started, so the time
                            // display reflects the pause.
                            activity.timeBlinker.start();
                        }
                        break;
                    case Playing:
                        final Audio97325 host = activity;
                        // updateSeekBar reads the duration and position from the service again
                        // and, while the service plays, schedules positionUpdater for one second
                        // later.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null &&
                            activity.timeCurrent != null) {
                            // The time text is made visible again whenever the blinker stops, so
                            // it is not left in whatever visibility the blinker last set.
                            activity.timeBlinker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // onStop clears the seek bar field, so it is looked up again here before
                        // it is reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null &&
                            activity.timeCurrent != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared on stop unless it already shows the no_track
                        // string; a null statusText leaves the title as it is.
                        if (activity.statusText != null &&
                            activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // Preparing shows the now-playing text and the pause button before
                            // playback starts, and resets the position to 0 and 0:00.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null &&
                            activity.timeCurrent != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                }
                // The rows are redrawn after every state change so they can show the new state;
                // the cast requires the adapter to be a BaseAdapter.
                final BaseAdapter pAdapter = (BaseAdapter)activity.getListAdapter();
                if (pAdapter != null) {
                    pAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    final int position =
                            receivedIntent.getIntExtra(
                                    "com.CyleRia.AssalaNasri.extra.SEEK_POSITION",
                                    0);
                    // The position uses the same unit as the seek bar maximum, which updateSeekBar
                    // takes from getDuration; TimeFormatter turns the same value into the time
                    // text.
                    activity.seekBar.setProgress(position);
                    final String currentStr = TimeFormatter.format(position);
                    activity.setCurrentTime(currentStr);
                } else {
                    final Audio97325 host = activity;
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final Audio97325 host = activity;
                String newText =
                        receivedIntent.getStringExtra(
                            "com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
                if (newText == null || newText.length() == 0) {
                    /* Empty description strings turn into "No track". */
                    newText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                        /* While stopped, clear the title unless it
                           already reads "No track". */
                        newText = "";
                    }
                }
                activity.setTrackTitle(newText);
            } else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
                /* Track changes need no handling here. */
            } else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title unchanged.
                final String errorText =
                        receivedIntent.getStringExtra(
                            "com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
