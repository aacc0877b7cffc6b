/*
 * Turns the audio service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, the seek bar and the current-time blinker, position changes
 * move the seek bar, and text or error broadcasts set the track title. Every broadcast is dropped
 * unless the activity's playlist matches the one the service holds, so another list's playback
 * cannot overwrite this screen. The receiver reads and writes only fields and methods of the
 * activity passed to its constructor; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97338$AudioServiceReceiver extends BroadcastReceiver {
	final Audio97338 activity;
	
	public Audio97338$AudioServiceReceiver(Audio97338 activity) {
		super();
		this.activity = activity;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean playingPlaylist = activity.isPlayingPlaylist();
		if (playingPlaylist == false) {
			// broadcasts about another playlist are ignored
		} else {
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
				intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException if the state extra names no
				// PlaybackState constant, and NullPointerException if the extra is missing.
				switch (PlaybackState.valueOf(extra)) {
				case Preparing :
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// startFadeTimer stops the blinking of the current time; the Paused case
					// starts it instead through pauseFadeTimer.
					activity.startFadeTimer();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped :
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.startFadeTimer();
					if (activity.statusText != null) {
						// On stop the title is cleared unless it already shows the no-track text,
						// so that placeholder survives a stop.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				case Playing :
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.startFadeTimer();
					break;
				case Paused : 
					activity.updatePlayPauseButtons(false);
					activity.pauseFadeTimer();
					break;
				default:
					break;
				}
				// After any state change the adapter is told its data changed, so the rows are
				// redrawn.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}							
			} else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. When the service is
				// stopped, a non-empty text is replaced by an empty title, unless the current
				// title is the no-track string, in which case the new text is shown.
				if (statusText == null || statusText.length() == 0) {				
					statusText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null) {
						String ignored = activity.getString(R.string.no_track);
						if (!activity.statusText.equals(ignored)) {
							statusText = "";
						}
					}
				}
				activity.setTrackTitle(statusText);							
			} else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
