/*
 * Handles the playlist manager service's results for the player activity. A loaded or expanded
 * playlist replaces the activity's playlist, keeps the repeat mode and play order stored in
 * preferences, is handed to the playback service with its current track kept, and refreshes the
 * list and mode icons. A failed load starts an expansion from resources, and an ERROR_EXPANDING
 * status hides the refresh spinner. updateService is cleared when there is no service or the
 * service holds a different playlist, so that only a service already on this activity's playlist
 * gets the new one set directly.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97364$PlaylistManagerReceiver extends BroadcastReceiver
    {
    	final Audio97364 activity;
    	
    	public Audio97364$PlaylistManagerReceiver(
    			Audio97364 activity1)
    	{
    		super();
			activity = activity1;
    	}

		@Override
		public void onReceive(Context context, Intent broadcast) 
		{
			boolean updateService = true;
			String action = broadcast.getAction();
			if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// This runs before activity.playlist is replaced, so the service is compared with
				// the previous playlist. Because && binds tighter than ||, the test reads: no
				// service, or a service playlist that exists and differs.
				if (
						activity.audioService == null
						||
						activity.audioService.getPlaylist() != null
						&&
						!activity.audioService.getPlaylist().matches(activity.playlist)
					)
				{
					updateService = false;
				}
				// The modes come from preferences, so the user's choices override whatever the
				// loaded file holds.
				RepeatMode savedRepeatMode = activity.getRepeatMode();
				PlayOrder savedPlayOrder = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio97364_PlaylistManager.getPlaylist();
				// A null playlist from the manager leaves the activity and the service unchanged.
				if (loadedPlaylist != null)
				{
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(savedRepeatMode);
					activity.playlist.setPlayOrder(savedPlayOrder);
					Audio97364.syncServicePlaylist(activity, activity.playlist);
					Audio97364.refreshList(activity, activity.getListView());
					Audio97364.updateModeIcons(activity);
					// Only a load writes the playlist back, with the preferred modes applied; the
					// expand branch below does not save here.
					activity.savePlaylist();
					if (updateService)
					{
						// updateService can still be true here only if audioService was non-null
						// at the check above.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio97364.isTraceEnabled();
					activity.updateProgress();
					Audio97364.isVerboseEnabled();
            		// A paused service shows the time blink, as the Paused state broadcast
            		// does.
            		if (
            				activity.audioService != null 
					 		&& 
						    activity.isPlayingPlaylist()
						    &&
						    activity.audioService.getState() == PlaybackState.Paused
						) 
					{ 
            			Audio97364.startTimeBlink(activity);
        			}
            		Audio97364.isDebugEnabled();
				}
			}
			else if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A failed load falls back to building the playlist from the resource arrays
				// through expandPlaylist.
				activity.expandPlaylist();
			}
			else if ("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				if (
						activity.audioService == null
						||
						activity.audioService.getPlaylist() != null
						&&
						!activity.audioService.getPlaylist().matches(activity.playlist)
					)
				{
					updateService = false;
				}
				RepeatMode savedRepeatMode = activity.getRepeatMode();
				PlayOrder savedPlayOrder = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio97364_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null)
				{
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(savedRepeatMode);
					activity.playlist.setPlayOrder(savedPlayOrder);
					Audio97364.syncServicePlaylist(activity, activity.playlist);
					Audio97364.refreshList(activity, activity.getListView());
					Audio97364.updateModeIcons(activity);
					if (updateService)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					Audio97364.isDebugEnabled();
				}
				// The spinner started by expandPlaylist is hidden whether or not a playlist came
				// back.
				activity.hideRefreshProgress();
			}
			else if (
					!"com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&&
					"com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.ERROR".equals(action)
				)
			{
				// Errors without a status extra are ignored; PlaylistStatus.valueOf throws on a
				// name that is not an enum constant.
				String statusName = broadcast.getStringExtra(
						"com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status)
					{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
    }
