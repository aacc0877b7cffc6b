/*
 * Turns playback service broadcasts into updates of the player activity's controls. Each broadcast
 * is ignored unless the bound service is playing this activity's own playlist. A state change
 * drives the play/pause buttons, the seek bar, the elapsed-time blink and the title, and then
 * redraws the list so the current row's highlight follows. A position change moves the seek bar
 * and time text, a now-playing text change retitles the track, and an error broadcast shows its
 * message as the title.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97364$AudioServiceReceiver extends BroadcastReceiver
    {
    	/**
    	 * Set once by the constructor. The receiver reads and writes the activity's views and
    	 * fields directly, so it only works between onStart, which registers it, and onStop, which
    	 * unregisters it.
    	 */
    	final Audio97364 activity;
    	
    	public Audio97364$AudioServiceReceiver(Audio97364 activity1)
    	{
    		super();
			activity = activity1;
    	}

		@Override
		public void onReceive(
				Context context, 
				Intent  updateBroadcast) 
		{
			String action = updateBroadcast.getAction();
			// Broadcasts about another playlist are dropped, so they cannot overwrite this
			// activity's buttons, seek bar or title.
			if (activity.isPlayingPlaylist())
			{
				if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action))
				{
					String stateName = 
							updateBroadcast.getStringExtra(
									"com.CyleRia.AssalaNasri.extra.STATE");
					updateBroadcast.getIntExtra(
							"com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 
							0);
					
					// Enum valueOf throws IllegalArgumentException for a name that is not a
					// PlaybackState, and NullPointerException if the state extra is missing.
					switch (PlaybackState.valueOf(stateName))
					{
					// Preparing shows the pause button, takes the title from the service's
					// now-playing text and puts the position back to 0 and 0:00.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio97364.setPlayPauseButtons(activity, true);
						Audio97364.stopTimeBlink(activity);
						if (activity.seekBar != null) 
						{
							activity.seekBar.setProgress(0); 
						}
						activity.setCurrentTime("0:00");
						break;
					
					case Stopped:
						Audio97364.resetSeekBar(activity);
						Audio97364.setPlayPauseButtons(activity, false);
						Audio97364.stopTimeBlink(activity);
						// A stopped track's title is blanked unless it already shows the no-track
						// message, so that message stays visible.
						if (
								activity.statusText != null
								&&
								!activity.statusText.equals(activity.getString(R.string.no_track))
								)
						{
							activity.setTrackTitle("");
						}
						break;
					
					case Playing:
						Audio97364.isTraceEnabled();
						activity.updateProgress();
						// change play button to pause button in current view
						Audio97364.setPlayPauseButtons(activity, true);
						Audio97364.stopTimeBlink(activity);
				        break;
					
					// Paused restarts the time blink, and Preparing, Stopped and Playing
					// stop it.
					case Paused:
						Audio97364.setPlayPauseButtons(activity, false);
						Audio97364.startTimeBlink(activity);
					    break;

					default:
						break;
					}
					
					// Change the highlighting of the current item in the
					// list.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action))
				{
					if (activity.seekBar != null)
					{
						int newPosition = updateBroadcast.getIntExtra(
								"com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 
								0);
						activity.seekBar.setProgress(newPosition);
						activity.setCurrentTime(Audio97364.formatTime(newPosition));
					}
					else
					{
						Audio97364.isVerboseEnabled();
					}
				}
				else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					Audio97364.isInfoEnabled();
					String text = updateBroadcast.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");

					// Empty or missing text falls back to the no-track string. Otherwise, if the
					// service is stopped and the title is not already that string, the title is
					// blanked, the same rule the Stopped case applies.
					if (text == null || text.length() == 0) 
					{
						text = activity.getString(R.string.no_track);
					}
					else if (
							activity.audioService != null
							&&
							activity.audioService.getState() == PlaybackState.Stopped
							&&
							activity.statusText != null
							&&
							!activity.statusText.equals(activity.getString(R.string.no_track))
						)
					{
						text = "";
					}
					activity.setTrackTitle(text);
				}
				else if (
						!"com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)
						&&
						"com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)
					)
				{
					String errorText = updateBroadcast.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
					if (errorText != null)
					{
						activity.setTrackTitle(errorText);
					}
				}
			}
		}
    }
