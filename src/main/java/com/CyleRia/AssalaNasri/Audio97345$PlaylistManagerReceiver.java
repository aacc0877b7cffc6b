/*
 * Applies playlist manager results to the owning Audio97345. After a load or an expansion, the
 * playlist comes from the manager's static current playlist and gets the shuffle and repeat modes
 * stored in preferences. It is then synced with the service and shown in the list. A load is also
 * saved and may restart the paused-time blinker. A failed load starts an expansion, and a finished
 * expansion or an expansion error ends the refresh progress indicator.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio97345$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio97345 owner;

	public Audio97345$PlaylistManagerReceiver(Audio97345 owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent received)
	{
		String action = received.getAction();

		if ("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This runs before owner.playlist is replaced, so the service is compared with the
			// previous playlist; a service that holds no playlist counts as current.
			boolean isCurrentPlaylist = (owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || (owner.audioService.getPlaylist().matches(owner.playlist)));
			// The modes are read from preferences first, so the last choice saved there is applied
			// to the new playlist.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playOrder = owner.getPlaylistMode();
			Playlist expandedPlaylist = Audio97345_PlaylistManager.getCurrentPlaylist();

			if (expandedPlaylist != null)
			{
				owner.playlist = expandedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playOrder);

				// This keeps the service's current track selected on the new list before the list
				// is shown.
				owner.syncServicePlaylist(owner.playlist);

				owner.refreshList(owner.getListView());

				// Update shuffle/repeat icons
				owner.updateShuffleIcon(owner.getPlaylistMode());
				owner.updateRepeatIcon(owner.getRepeatMode());

				// Save the loaded playlist
				owner.savePlaylist();

				// isCurrentPlaylist can only be true if audioService was non-null when it was
				// computed.
				if (isCurrentPlaylist)
				{
					// Hand the loaded playlist to the service
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}

				// Refresh the playback controls
				owner.refreshPlaybackUi();

				// Blink the time if the service is paused on this playlist
				if (owner.audioService != null)
				{
					boolean playing = owner.isCurrentPlaylistPlaying();

					if (playing)
					{
						if (owner.audioService.getState() == PlaybackState.Paused)
						{
							if (owner.timeBlinker != null)
							{
								owner.timeBlinker.start();
							}
						}
					}
				}
			}
		}
		else if ("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist could be loaded, so it is rebuilt from the resource arrays; the
			// reply comes back as PLAYLIST_EXPANDED.
			owner.startPlaylistExpand();
		}
		else if ("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// This is the same handover as after a load, without saving here, because
			// startPlaylistExpand asks the manager to save after expanding.
			boolean isCurrentPlaylist = (owner.audioService != null) && ((owner.audioService.getPlaylist() == null) || (owner.audioService.getPlaylist().matches(owner.playlist)));
			RepeatMode repeatMode = owner.getRepeatMode();
			PlayOrder playOrder = owner.getPlaylistMode();
			Playlist expandedPlaylist = Audio97345_PlaylistManager.getCurrentPlaylist();

			if (expandedPlaylist != null)
			{
				owner.playlist = expandedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playOrder);

				owner.syncServicePlaylist(owner.playlist);

				owner.refreshList(owner.getListView());

				// Update shuffle/repeat icons
				owner.updateShuffleIcon(owner.getPlaylistMode());
				owner.updateRepeatIcon(owner.getRepeatMode());

				if (isCurrentPlaylist)
				{
					// Hand the expanded playlist to the service
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
			}

			// Progress stops even when no expanded playlist is available.
			owner.stopRefreshProgress();
		}
		else if ("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do
		}
		else if ("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = received.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");

			if (statusString != null)
			{
				// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING is
				// acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status)
				{
					case ERROR_EXPANDING:
					{
						owner.stopRefreshProgress();
						break;
					}
				}
			}
		}
	}
}
