/*
 * Carries playback broadcasts from the audio service into the activity's screen, acting only while
 * the service is playing a playlist that matches the activity's own. State changes switch the play
 * and pause buttons, the blinking current-time text, the seek bar and the title, then redraw the
 * list rows. Position, now-playing text and error broadcasts update the seek bar, the time text
 * and the title. It works by writing the activity's package-private fields and calling its static
 * helpers, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97361$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; every branch reads and writes this activity's views and fields.
     */
    final Audio97361 activity;

    public Audio97361$AudioServiceReceiver (Audio97361 activity) {
        super ();
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction ();

        // Broadcasts that arrive while the service plays some other playlist, or while no service
        // is bound, are ignored, so the screen keeps showing this playlist's state.
        if (this.activity.isPlayingThisPlaylist ()) {
            if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra ("com.CyleRia.AssalaNasri.extra.STATE");
                intent.getIntExtra ("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant, and NullPointerException when the STATE extra is absent.
                PlaybackState state = PlaybackState.valueOf (stateName);

                switch (state) {
                    // Passing true to setPlayPauseButtons shows the pause button while the track
                    // loads; the seek bar and the time text restart at zero.
                    case Preparing:

                        if (activity.audioService != null) {
                            activity.setTrackTitle (activity.audioService.getNowPlayingText ());
                        }

                        Audio97361.setPlayPauseButtons (activity, true);
                        Audio97361.stopTimeBlink (activity);

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress (0);
                        }

                        activity.setCurrentTime ("0:00");
                        break;

                    // resetSeekBar looks the seek bar up again if none is held before zeroing it.
                    // The title is blanked only when it holds a real track title, so a null title
                    // or the no_track text is left as it is.
                    case Stopped:
                        Audio97361.resetSeekBar (activity);
                        Audio97361.setPlayPauseButtons (activity, false);
                        Audio97361.stopTimeBlink (activity);

                        if (activity.statusText == null || activity.statusText.equals (activity.getString (R.string.no_track))) {

                        } else {

                            activity.setTrackTitle ("");
                        }

                        break;

                    // updateSeekBar reads the duration and position from the service and schedules
                    // the periodic position update.
                    case Playing:
                        Audio97361.canUpdateSeekBar ();
                        activity.updateSeekBar ();
                        Audio97361.setPlayPauseButtons (activity, true);
                        Audio97361.stopTimeBlink (activity);
                        break;

                    // A blinking current time marks the paused state; the Playing, Preparing and
                    // Stopped branches all stop the blinking again.
                    case Paused:
                        Audio97361.setPlayPauseButtons (activity, false);
                        Audio97361.startTimeBlink (activity);
                        break;

                    default:
                        // do nothing
                        break;
                }

                // Runs after every state change, including the default case, so the list rows are
                // redrawn against the new state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter ();

                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged ();
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is applied in the same units as the seek bar maximum, which
                    // updateSeekBar takes from the service duration, and formatTime turns it into
                    // the time text.
                    int currentPosition = intent.getIntExtra ("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress (currentPosition);
                    activity.setCurrentTime (Audio97361.formatTime (currentPosition));
                } else {
                    Audio97361.isDebugEnabled ();
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio97361.canUpdateTitle ();
                String title = intent.getStringExtra ("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no_track string. A real title is replaced by
                // "" while the service is stopped and the current title is neither null nor
                // no_track, which mirrors the Stopped branch: with statusText "Song" and the state
                // Stopped, the title becomes empty.
                if (title == null || (title.length () == 0)) {
                    title = activity.getString (R.string.no_track);
                } else {
                    if (activity.audioService != null
                        && activity.audioService.getState () == PlaybackState.Stopped) {
                        if (activity.statusText == null
                            || activity.statusText.equals (activity.getString (R.string.no_track))) {
                        } else {
                            title = "";
                        }
                    }
                }

                activity.setTrackTitle (title);
            } else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra ("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    activity.setTrackTitle (errorMessage);
                }
            }
        }
    }
}
