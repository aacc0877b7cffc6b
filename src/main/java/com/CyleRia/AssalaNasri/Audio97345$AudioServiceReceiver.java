/*
 * Mirrors playback service broadcasts into the owning Audio97345's views and fields. A state
 * change updates the play and pause buttons, the seek bar, the elapsed time and its blinking, then
 * redraws the list rows. An error or now-playing broadcast sets the track title, and a position
 * broadcast moves the seek bar and the elapsed time. Every action is skipped unless the owner's
 * playlist matches the one the service holds.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives playback broadcasts from the audio service and updates the activity.
 */
public class Audio97345$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The owner is fixed at construction; Audio97345.onStart creates and registers one of these,
	 * and onStop unregisters it.
	 */
	public Audio97345$AudioServiceReceiver(Audio97345 owner)
	{
		super();
		this.owner = owner;
	}

	final Audio97345 owner;

	@Override
	public void onReceive(Context context, Intent received)
	{
		String action = received.getAction();

		// Only react when the service is playing this activity's playlist
		if (owner.isCurrentPlaylistPlaying())
		{
			if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = received.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");

				received.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

				// The state extra must hold the exact name of a PlaybackState constant; valueOf
				// throws if it is missing or unknown.
				PlaybackState playerState = PlaybackState.valueOf(stateName);

				switch(playerState)
				{
					// A track being prepared resets the position to zero and shows the pause
					// button. The title comes from the service when it is bound.
					case Preparing:
					{
						if (owner.audioService != null)
						{
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						}

						owner.updatePlayPauseButtons(true);

						if (owner.timeBlinker != null && owner.currentTimeView != null)
						{
							owner.timeBlinker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (owner.seekBar != null)
						{
							owner.seekBar.setProgress(0);
						}

						owner.setCurrentTime("0:00");

						break;
					}

					case Stopped:
					{
						// onStop nulls the seek bar field, so it is looked up again before it is
						// reset.
						if (owner.seekBar == null)
						{
							owner.seekBar = (SeekBar)owner.findViewById(R.id.seekbar);
						}

						if (owner.seekBar != null)
						{
							owner.seekBar.setProgress(0);
						}

						owner.setCurrentTime("0:00");

						owner.updatePlayPauseButtons(false); // Paused or stopped, always the play button appears

						if (owner.timeBlinker != null && owner.currentTimeView != null)
						{
							owner.timeBlinker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is blanked only when it does not already show the no-track
						// text, so that message stays.
						if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track)))
						{
							owner.setTrackTitle("");
						}

						break;
					}

					case Playing:
					{
						// refreshPlaybackUi reloads duration and position and schedules the
						// progress runnable while the service plays.
						owner.refreshPlaybackUi();

						owner.updatePlayPauseButtons(true);

						if (owner.timeBlinker != null && owner.currentTimeView != null)
						{
							owner.timeBlinker.stop();
							owner.currentTimeView.setVisibility(View.VISIBLE);
						}

						break;
					}

					case Paused:
					{
						owner.updatePlayPauseButtons(false); // Paused or stopped, always the play button appears

						// Pausing starts the elapsed-time blinker; the other states stop it and
						// leave the time visible.
						if (owner.timeBlinker != null)
						{
							owner.timeBlinker.start();
						}

						break;
					}
				}

				// The adapter redraws all rows to show the new state
				BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();

				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action))
			{
				String errorMessage = received.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");

				if (errorMessage != null)
				{
					owner.setTrackTitle(errorMessage);
				}
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = received.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");

				// A missing or empty text falls back to the no-track string.
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
				{
					// A stopped service clears the title instead of showing stale text
					if ((owner.audioService != null) && (owner.audioService.getState() == PlaybackState.Stopped) && (owner.statusText != null)
							&& !owner.statusText.equals(owner.getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				else
				{
					nowPlayingText = owner.getString(R.string.no_track);
				}

				owner.setTrackTitle(nowPlayingText);
			}
			else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action))
			{
				if (owner.seekBar != null)
				{
					// The extra defaults to 0 when absent, which moves the bar back to the start.
					int seekPosition = received.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(seekPosition);
					owner.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
		}
	}
}
