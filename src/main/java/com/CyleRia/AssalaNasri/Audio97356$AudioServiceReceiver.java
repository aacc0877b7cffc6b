/*
 * Turns the audio service's playback broadcasts into screen updates on the Audio97356 activity:
 * track title, seek bar, elapsed time text, play/pause buttons and the list rows. Each broadcast
 * is dropped unless the activity reports that the service is playing its own playlist at that
 * moment. STATE_CHANGED maps each PlaybackState to a set of control updates and then redraws the
 * list. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED and ERROR replace the title.
 * The activity creates and registers the receiver in onStart and unregisters it in onStop.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97356$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The receiver reads and writes the activity's package-visible fields directly (audioService,
	 * seekBar, statusText), so every change it makes lands on that one instance.
	 */
	final Audio97356 activity;
	
	public Audio97356$AudioServiceReceiver(Audio97356 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This is checked once per broadcast. Broadcasts about a playlist that belongs elsewhere
		// leave this screen untouched.
		boolean ourPlaylistIsPlaying = activity.isPlayingOurPlaylist();
		
		if (ourPlaylistIsPlaying) {
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
				intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that matches no
				// constant, and NullPointerException when the STATE extra is missing.
				switch (PlaybackState.valueOf(state)) {
					// When a new track is preparing, the title is taken from the service, the
					// pause button is shown, blinking stops, and position and time are reset to
					// zero before any POSITION_CHANGED arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						activity.stopPositionIndicator();

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTimeText("0:00");						
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopPositionIndicator();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// When paused, the elapsed time starts blinking through the activity's
						// TimeBlinker until a later state stops it.
						activity.startPositionIndicator();
						break;
					case Stopped:
						activity.resetPosition();
						activity.updatePlayPauseButtons(false);
						activity.stopPositionIndicator();

						// statusText is the last text passed to setTrackTitle. The title is
						// blanked only when it currently shows something other than the "no track"
						// string.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}

						break;
					default:
						break;
				}
				
				// The adapter is redrawn after every state change so that each row reflects the
				// new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0. The same value drives both the seek
					// bar and the formatted time text.
					int seekPosition = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
				// Non-empty text is kept unless the service is Stopped and the title shows
				// something other than "no track"; in that case it becomes "". For example, a
				// stopped service with the title "Listening to X" gets a blank title. Null or
				// empty text becomes the "no track" string.
				if (nowPlaying != null && nowPlaying.length() != 0) {
	                if (activity.audioService != null
	                        && activity.audioService.getState() == PlaybackState.Stopped
	                        && activity.statusText != null
	                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
	                {
	                    nowPlaying = "";
	                }
				} else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                
                activity.setTrackTitle(nowPlaying);
			} else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				// Only a non-null error message replaces the title. Otherwise the title stays
				// unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
