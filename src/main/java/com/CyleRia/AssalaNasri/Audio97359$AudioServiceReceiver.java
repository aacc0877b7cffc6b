/*
 * Turns the playback service's broadcasts into updates of the activity's buttons, seek bar,
 * elapsed time and title. Every action is ignored unless the service's playlist matches the
 * activity's own. The action string picks the branch. State names arrive as text and go through
 * parseState, so a missing or unknown name ends handling before any view is touched.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio97359$AudioServiceReceiver extends BroadcastReceiver {
	final Audio97359 owner;

	public Audio97359$AudioServiceReceiver(Audio97359 audio) {
		super();
		owner = audio;
	}

	/**
	 * Maps an enum constant name back to PlaybackState, returning null instead of throwing when
	 * the name is null or matches no constant.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about a playlist other than the one shown here must not move this screen's
		// controls, so everything below sits behind this check.
		if (owner.isServicePlayingPlaylist()) {
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
				int playerTypeNumber = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				PlaybackState state = parseState(stateName);
				if (state == null) {
					return;
				}
				// If the state has no case here, only the list refresh below runs.
				switch (state) {
					case Preparing:

						if (owner.audioService != null)
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						owner.updatePlayPause(true);
						// The blinker toggles the elapsed-time view's visibility, so after
						// stopping it the view is set visible in case it stopped on a hidden step.
						if (owner.timeBlinker != null && owner.timeCurrentView != null) {
							owner.timeBlinker.stop();
							owner.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (owner.seekBar != null)
							owner.seekBar.setProgress(0);
						owner.setTimeCurrent("0:00");
						break;

					case Paused:
						owner.updatePlayPause(false);

						if (owner.timeBlinker != null) {
							owner.timeBlinker.start();
						}
						break;

					case Playing:
						owner.updateSeekBar();

						owner.updatePlayPause(true);
						if (owner.timeBlinker != null && owner.timeCurrentView != null) {
							owner.timeBlinker.stop();
							owner.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					case Stopped:
						// onStop clears the cached seekBar, so it is looked up again before being
						// reset.
						if (owner.seekBar == null)
							owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
						if (owner.seekBar != null)
							owner.seekBar.setProgress(0);
						owner.setTimeCurrent("0:00");
						owner.updatePlayPause(false);

						if (owner.timeBlinker != null && owner.timeCurrentView != null) {
							owner.timeBlinker.stop();
							owner.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is blanked on stop unless it already shows the no-track text,
						// which is left in place.
						if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							owner.setTrackTitle("");
						}
						break;
				}
				// The list redraws after each parsed state so its rows are rebuilt with the new
				// state.
				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {

				if (owner.seekBar != null) {
					int position = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);

					owner.setTimeCurrent(TimeFormatter.format(position));
				}
			}

			else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio97359 localaudio = owner;
				String nowPlayingText = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track string; non-empty text is still blanked
				// when the service is stopped and the title is not already the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = owner.getString(R.string.no_track);
				}
				else {

					if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped) {

						if (owner.statusText != null
						    && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				owner.setTrackTitle(nowPlayingText);
			}

			else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {

			}

			else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {

				String errorMessage = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (errorMessage != null) {
					owner.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
