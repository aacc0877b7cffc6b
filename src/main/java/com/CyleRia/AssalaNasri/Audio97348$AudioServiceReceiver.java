/*
 * Turns audio service broadcasts into updates of the player activity's screen. State changes reset
 * or refresh the seek bar, swap the play and pause buttons and start or stop the blinking elapsed
 * time; position broadcasts move the seek bar; text and error broadcasts set the track title.
 * Every broadcast is ignored unless the activity's playlist matches the one the service holds, so
 * a service playing another list leaves this screen alone. All work goes through the activity's
 * package-visible fields and its static helper methods.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97348$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and service reference are updated; set once in the constructor and read
	 * on every broadcast.
	 */
	final Audio97348 activity;

	/**
	 * Branches on the action string; actions without a branch here fall through and do nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BaseAdapter adapter;

		// Update the main player only for playlist events.
		if (activity.isPlayingPlaylist()) {			
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String background = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
				int playerTypeId = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(background);

				switch (state) {
				case Stopped:	
					// Stopped puts the bar at 0 and the time at 0:00, shows the play button and
					// leaves the time steadily visible.
					Audio97348.resetSeekBar(activity);
					Audio97348.updatePlayPauseButtonsFor(activity, false);
					Audio97348.stopProgressBlink(activity);

					// Blanks the title after a stop unless it already shows the no-track string,
					// which is kept.
					if (activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					Audio97348.updatePlayPauseButtonsFor(activity, true);
					Audio97348.stopProgressBlink(activity);
					break;
				case Paused:
					Audio97348.updatePlayPauseButtonsFor(activity, false);
					Audio97348.startProgressBlink(activity);
					break;
				// Preparing shows the title the service reports, shows the pause button and zeroes
				// the position before the new track sends its first position update.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					Audio97348.updatePlayPauseButtonsFor(activity, true);
					Audio97348.stopProgressBlink(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");        
					break;
				default:
					break;
				}

				// The list is redrawn after every state broadcast, including states that reached
				// the default case.
				adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts are dropped while the seek bar field is null, as it is after
				// onStop until updateSeekBar looks it up again.
				if (activity.seekBar != null) {

					int seekPosition = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);

					// Set the position in the seek bar. 
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(Audio97348.formatTime(seekPosition));
				}
			} else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");

				// An empty or missing text becomes the no-track string; otherwise, when the
				// service is stopped and the title is not already the no-track string, an empty
				// title is shown instead of the broadcast text.
				if (nowPlayingText == null ||
						nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}

				// Clears the text once playback has stopped
				else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}    
		}    	
	}

	public Audio97348$AudioServiceReceiver(Audio97348 activity) {
		this.activity = activity;
	}
}
