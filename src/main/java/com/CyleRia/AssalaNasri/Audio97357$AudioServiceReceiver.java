/*
 * Turns the audio service's broadcasts into updates of the Audio97357 screen. Play-state changes
 * drive the seek bar, the time labels, the play and pause buttons, the paused-time blinking and a
 * redraw of the list. Position, now-playing text and error broadcasts update the seek bar and the
 * title. Every branch is skipped unless the activity's playlist is the one the service is playing,
 * so broadcasts about another playlist leave this screen alone. The receiver reads and writes the
 * activity's package-visible fields (seekBar, timeCurrent, timeBlinker, statusText) directly,
 * looking views up lazily when they are still null.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio97357$AudioServiceReceiver extends BroadcastReceiver {

	final Audio97357 audio;

	public Audio97357$AudioServiceReceiver(Audio97357 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null service or a null playlist also fails this check, so broadcasts that arrive
		// before the service connects are dropped.
		if (audio.isPlayingThisPlaylist()) {
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra(
						"com.CyleRia.AssalaNasri.extra.STATE");
				intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlaybackState constant,
				// so senders must put an exact constant name.
				switch (PlaybackState.valueOf(playerStateString)) {
					case Stopped:
						// The seek bar may not have been looked up yet, for example before
						// updateSeekBar has run, so it is found here before being reset to 0.
						if (null == audio.seekBar) {
							audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
						}
						if (null != audio.seekBar) {
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTime("0:00");
						audio.updatePlayPauseButtons(false);
						// A stop can land mid-blink with the elapsed label hidden, so stopping the
						// blinker is followed by forcing the label visible again.
						if ((null != audio.timeBlinker) && (null != audio.timeCurrent)) {
							audio.timeBlinker.stop();
							audio.timeCurrent.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it is not already the no-track text, so
						// that message survives a stop.
						if ((null != audio.statusText) &&
								!audio.statusText.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
						break;
					// Preparing shows the pause button and a zeroed position while the new track
					// loads, and takes the title from the service's now-playing text.
					case Preparing:
						if (null != audio.audioService) {
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						}
						audio.updatePlayPauseButtons(true);
						if ((null != audio.timeBlinker) && (null != audio.timeCurrent)) {
							audio.timeBlinker.stop();
							audio.timeCurrent.setVisibility(View.VISIBLE);
						}
						if (null != audio.seekBar) {
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTime("0:00");
						break;
					case Playing:
						// updateSeekBar re-reads duration and position from the service and, while
						// it plays, schedules progressUpdater for 1000 ms later.
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						if ((null != audio.timeBlinker) && (null != audio.timeCurrent)) {
							audio.timeBlinker.stop();
							audio.timeCurrent.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						audio.updatePlayPauseButtons(false);
						// While paused, timeBlinker starts its blink runnable.
						if (null != audio.timeBlinker) {
							audio.timeBlinker.start();
						}
						break;
					default:
						break;
				}
				// The list is redrawn after every state change; the adapter may still be null
				// before updateListAdapter has run.
				BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
				if (null != listAdapter) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
				if (null != audio.seekBar) {
					// The position goes straight onto the seek bar, whose max updateSeekBar takes
					// from getDuration, and TimeFormatter turns the same value into the elapsed
					// label.
					int seekPosition = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newText = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
				String statusText;
				// Example: a non-empty text that arrives while the service is Stopped, with a
				// title that is not the no-track text, gives an empty title; an empty or missing
				// text shows the no-track string.
				if ((null != newText) && (newText.length() != 0)) {
					statusText = newText;
					if ((null != audio.audioService) &&
							(audio.audioService.getState() == PlaybackState.Stopped) &&
							(null != audio.statusText) &&
							!audio.statusText.equals(audio.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				else {
					statusText = audio.getString(R.string.no_track);
				}
				audio.setTrackTitle(statusText);
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (null != errorMessage) {
					audio.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
