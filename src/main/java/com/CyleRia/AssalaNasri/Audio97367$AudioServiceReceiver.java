/*
 * Turns the audio service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, the seek bar and the elapsed-time blink. Position changes
 * move the bar and the time text, and text changes or errors set the track title. It reads and
 * writes the activity's fields directly, and does nothing while the activity shows a playlist
 * other than the one the service plays.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97367$AudioServiceReceiver extends BroadcastReceiver {
	final Audio97367 activity;

	public Audio97367$AudioServiceReceiver(Audio97367 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Every broadcast is dropped when audioService is null or plays a different list, because
		// isPlayingCurrentPlaylist is false in both cases.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
				intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
				// throws on null or on any other string.
				switch (PlaybackState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// Preparing already counts as playing for the buttons, so pause shows while
					// the track loads.
					Audio97367.updatePlayPauseButtons(activity, true);
					Audio97367.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				
				case Stopped:
					// resetSeekBar also finds the bar when it is not cached, and writes 0:00 as
					// the elapsed time.
					Audio97367.resetSeekBar(activity);
					
					Audio97367.updatePlayPauseButtons(activity, false);
					Audio97367.stopTimeBlink(activity);
					
					// Keeps the no-track message on screen; any other title is cleared once
					// playback stops.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");	
					}
					break;
					
				case Playing:
					// refreshSeekBar re-reads duration and position from the service and schedules
					// the progress updater while it is playing.
					activity.refreshSeekBar();
					Audio97367.updatePlayPauseButtons(activity, true);
					Audio97367.stopTimeBlink(activity);
					break;
					
				// Paused starts the time blink, and Playing, Preparing and Stopped stop it.
				case Paused:
					Audio97367.updatePlayPauseButtons(activity, false);
					Audio97367.startTimeBlink(activity);
					break;
					
				default:
					break;
				}
				
				// After any state change the rows are redrawn so their look follows the new state;
				// getListAdapter is null before the adapter is bound.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in milliseconds, the same units as the bar's maximum taken
					// from the service's duration; a missing extra moves the bar to 0.
					int pos = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					String timeText = Audio97367.formatTime(pos);
					activity.setCurrentTime(timeText);
				}
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
				String message = text;
				// Missing or empty text shows the no-track string. With text present, a stopped
				// service blanks the title unless it already shows the no-track string, the same
				// rule as the Stopped branch.
				if (message == null || message.length() == 0) {
					message = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped) {
						String noTrack = activity.statusText;
						if (noTrack != null && !noTrack.equals(activity.getString(R.string.no_track))) {
							message = "";
						}
					}
				}
				activity.setTrackTitle(message);
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title unchanged.
				String msg = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
