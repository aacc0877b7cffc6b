/*
 * Turns AudioService broadcasts into updates of Audio97232's playback controls. A broadcast is
 * dropped unless the activity's playlist matches the one the service holds. Otherwise its action
 * picks the branch: state changes drive the play and pause buttons, the elapsed-time blink, the
 * seek bar and the list rows; position changes move the seek bar; now-playing text and error
 * messages become the track title. The receiver reads and writes the activity's package-visible
 * fields directly and calls its static helpers.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97232$AudioServiceReceiver extends BroadcastReceiver {
	final Audio97232 activity;

	public Audio97232$AudioServiceReceiver(Audio97232 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Without this check, broadcasts about another playlist would redraw the controls for a
		// list the service is not playing.
		if(this.activity.isPlayingPlaylist()) {
			if("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
				intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlaybackState constant, since Enum.valueOf
				// throws on null or on any other string.
				switch(PlaybackState.valueOf(state)) {
					case Preparing:
						// Preparing shows the pause button, stops the blink and puts progress back
						// to 0:00, taking the title from the service when one is bound.
						if(this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						Audio97232.updatePlayPauseButtonsOf(this.activity, true);
						Audio97232.showCurrentTime(this.activity);
						if(this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					case Stopped:
						Audio97232.resetProgress(this.activity);
						Audio97232.updatePlayPauseButtonsOf(this.activity, false);
						Audio97232.showCurrentTime(this.activity);
						// The title is blanked only when something other than the no-track text is
						// shown, so that text stays in place after a stop.
						if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					case Playing:
						Audio97232.isDebugEnabled();
						this.activity.updateControls();
						Audio97232.updatePlayPauseButtonsOf(this.activity, true);
						Audio97232.showCurrentTime(this.activity);
						break;
					case Paused:
						Audio97232.updatePlayPauseButtonsOf(this.activity, false);
						Audio97232.startTimeBlink(this.activity);
						break;
					default:
						break;
				}

				// The rows are redrawn after every state broadcast so that they show the new
				// state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
				if(this.activity.seekBar != null) {
					// The position is in the seek bar's units, which updateControls sets from the
					// track duration, and formatTime turns it into the elapsed-time text.
					int position = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(Audio97232.formatTime(position));
				}
				else {
					Audio97232.isVerboseEnabled();
				}
			}
			else if("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio97232.isInfoEnabled();
				String text = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Non-empty text is blanked
				// while the service is stopped and a real title is still shown.
				if(text != null && text.length() != 0) {
					if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
							&& this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				else {
					text = this.activity.getString(R.string.no_track);
				}

				this.activity.setTrackTitle(text);
			}
			else if(!"com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
				// Only the error action reaches this branch, and TRACK_CHANGED gets no handling. A
				// missing message leaves the title as it is.
				String message = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				if(message != null) {
					this.activity.setTrackTitle(message);
				}
			}
		}
	}
}
