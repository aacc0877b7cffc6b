/*
 * Copies playback broadcasts from the audio service onto the activity's controls, but only while
 * the activity's playlist is the one the service plays. A STATE_CHANGED intent carries a state
 * name that decides how the play and pause buttons, seek bar, time label and blinking time display
 * are reset. POSITION_CHANGED moves the seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite
 * the title line. It reads and writes the activity's package-visible fields directly and
 * null-checks the views, since they may not have been looked up yet.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio97358$AudioServiceReceiver extends BroadcastReceiver {
    final Audio97358 activity;

    /**
     * Keeps the activity that registered this receiver; every update goes through it.
     */
    public Audio97358$AudioServiceReceiver(Audio97358 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        action = intent.getAction();
        // When no service is bound or the service plays some other playlist, every broadcast is
        // dropped and the controls stay as they are.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
                String state_name = intent
                        .getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
                int playerType = intent.getIntExtra(
                        "com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum name, so a missing or unknown STATE extra makes it
                // throw instead of reaching the switch.
                PlaybackState state = PlaybackState
                        .valueOf(state_name);
                switch (state) {
                    // Preparing means a track is starting: the title is refreshed from the
                    // service, pause is shown, and the position is reset to 0:00 with the time
                    // label held steady.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService
                                    .getNowPlayingText());
                        }
                        this.activity.updatePlayButtons(true);
                        if (this.activity.timeBlinker != null
                                && this.activity.currentTimeView != null) {
                            this.activity.timeBlinker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Playing re-reads duration and position through updateSeekBar, which also
                        // schedules the periodic progress updater.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayButtons(true);
                        if (this.activity.timeBlinker != null
                                && this.activity.currentTimeView != null) {
                            this.activity.timeBlinker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused shows the play button and starts the time label blinking until a
                        // later state stops it.
                        this.activity.updatePlayButtons(false);
                        if (this.activity.timeBlinker != null) {
                            this.activity.timeBlinker.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls the seek bar field, so it is looked up again here before
                        // being reset to 0.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayButtons(false);
                        if (this.activity.timeBlinker != null
                                && this.activity.currentTimeView != null) {
                            this.activity.timeBlinker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the no-track text, so a
                        // stopped player does not leave a track name behind.
                        if (this.activity.statusText != null
                                && !this.activity.statusText
                                        .equals(this.activity
                                                .getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                }
                // Every state change redraws the list rows so they reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position uses the same unit as the seek bar's max, which updateSeekBar
                    // takes from getDuration; a missing extra gives 0.
                    int newPosition = intent
                            .getIntExtra(
                                    "com.CyleRia.AssalaNasri.extra.SEEK_POSITION",
                                    0);
                    this.activity.seekBar.setProgress(newPosition);
                    this.activity.setCurrentTime(TimeFormatter
                            .format(newPosition));
                }
            } else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Starts from the no-track text and only replaces it with a non-empty extra, so a
                // missing or empty extra shows no track.
                String nowPlaying = this.activity
                        .getString(R.string.no_track);
                String text = intent
                        .getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    nowPlaying = text;
                    // With the service stopped and a title other than the no-track text on screen,
                    // the title is cleared instead of taking the new text.
                    if (this.activity.audioService != null
                            && this.activity.audioService
                                    .getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText
                                    .equals(this.activity
                                            .getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED matches none of the branches and
                // leaves the screen unchanged. A null message keeps the current title.
                String error = intent
                        .getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
