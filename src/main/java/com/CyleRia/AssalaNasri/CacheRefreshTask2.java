/*
 * Runs a background pass over the screen's playlist that brings the cache service's records in
 * line with storage and playback, and returns whether anything changed. Downloaded flags are
 * cleared when storage is unavailable or the file is no longer cached. When the playback service
 * is bound, the pass also starts downloads for queued entries if auto-download is on and resets
 * stale playing or streaming marks. It then marks the current track PLAYING, STREAMING or PAUSED.
 * onPostExecute redraws the list only for an uncancelled run that changed something.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
		/**
		 * Must be assigned before execute; doInBackground dereferences it immediately.
		 */
		Audio97342 player;

		// Clears cache entries whose files are gone and syncs each entry's playback status
		protected final Object doInBackground(Object[] params)
		{
			boolean changed;
			if ((player.playlist != null) && (player.cacheService != null))
			{
				// Read once per run, so every item is judged against the same storage and
				// auto-download settings.
				boolean storageAvailable = PreferenceFlags.isStorageAvailable();
				boolean autoDownload = PreferenceFlags.isAutoDownloadEnabled();
				if (player.audioService != null)
				{
					boolean samePlaylist = player.playlist.matches(player.audioService.getPlaylist());
					// With a different playlist in the service, the current item is
					// AudioItem.empty(); the later checks also require samePlaylist, so no entry
					// is treated as current.
					AudioItem currentItem = samePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
					int count = player.playlist.size();
					changed = false;
					// The isCancelled test lets cancel() stop the loop between items; changes
					// already made to earlier entries stay.
					for (int i = 0; (i < count) && (!isCancelled()); i++)
					{
						AudioItem item = player.playlist.getItem(i);
						if (item != null)
						{
							String url = item.getUrl();
							boolean isCurrent = item.isSameAs(currentItem);
							if (player.cacheService.contains(url))
							{
								CacheItem cacheItem = player.cacheService.getItem(url);
								// A downloaded entry is reset when storage is unavailable or the
								// file is no longer cached.
								if (cacheItem.isDownloaded() && !(storageAvailable && player.isCached(url)))
								{
									player.cacheService.setDownloaded(url, false);
									changed = true;
								}
								CacheState state = cacheItem.getState();
								// QUEUED entries are downloaded only when cacheable and not from a
								// live stream; because of the else-if, a QUEUED entry is never
								// reset to STOPPED.
								if (autoDownload && (state == CacheState.QUEUED))
								{
									if (item.isCacheable() && !item.getSource().isLiveStream())
										player.cacheService.download(item.getUrl(), false, false);
								}
								else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!samePlaylist || !isCurrent))
								{
									// A PLAYING or STREAMING mark left on any entry other than the
									// service's current track is reset to STOPPED.
									player.cacheService.setStatus(url, CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track's status is written on every pass, so changed
							// becomes true whenever it is playing or paused, even if the status
							// was already right.
							if (samePlaylist && isCurrent)
							{
								if (player.audioService.isPlaying())
								{
									if (player.audioService.isStreaming())
									{
										player.cacheService.setStatus(url, CacheState.STREAMING);
										changed = true;
									}
									else
									{
										player.cacheService.setStatus(url, CacheState.PLAYING);
										changed = true;
									}
								}
								else if (player.audioService.isPaused())
								{
									player.cacheService.setStatus(url, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Without the playback service, only the downloaded flags are checked;
					// statuses are left alone.
					int count = player.playlist.size();
					changed = false;
					for (int i = 0; (i < count) && (!isCancelled()); i++)
					{
						AudioItem item = player.playlist.getItem(i);
						if (item != null)
						{
							String url = item.getUrl();
							if (player.cacheService.contains(url) && player.cacheService.getItem(url).isDownloaded() && !(storageAvailable && player.isCached(url)))
							{
								player.cacheService.setDownloaded(url, false);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				changed = false;
			}
			return new Boolean(changed);
		}

		protected final void onCancelled()
		{
		}

		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			// notifyDataSetChanged makes the list re-read each entry's cache state; cancelled or
			// unchanged runs skip it.
			if ((!isCancelled()) && (changed.booleanValue()))
			{
				BaseAdapter listAdapter = (BaseAdapter)player.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}
}
