/*
 * Runs on a background thread to bring the activity's cache records in line with storage and
 * playback, then refreshes the list on the UI thread if any record changed. doInBackground reads
 * the activity's playlist, cacheService and audioService fields, so activity must be set before
 * execute. With no playlist or no cache service it reports no change. Without an audio service it
 * only clears downloaded flags; with one it also starts queued downloads and sets states from the
 * service's current track. The returned flag decides whether onPostExecute calls
 * notifyDataSetChanged.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Not set by any constructor; the caller assigns it before execute, and doInBackground
	 * dereferences it directly.
	 */
	Audio97363 activity;
	
	
	@Override
	protected final Boolean doInBackground(Void... params) {
		
		// Becomes true only when a downloaded flag or a status is written; starting a download
		// leaves it unchanged.
		boolean changed;

		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			changed = false;
			
		} else {
			
			boolean wifiOnly = PreferenceFlags.isStorageAvailable();
			boolean autoCache = PreferenceFlags.isAutoDownloadEnabled();
			boolean currentItemOnPlaylist;
			AudioItem currentItem;
			
			if (activity.audioService == null) {
				int size = activity.playlist.size();
				
				changed = false;
				String mediaId;
				CacheItem cacheItem;
				
				// isCancelled is checked on each pass, so a cancelled task stops between items.
				for (int i = 0; i < size && !isCancelled(); ++i) {
					AudioItem item = activity.playlist.getItem(i);
					// Null entries are skipped instead of ending the pass.
					if (item == null) {
						continue;
					}
					
					mediaId = item.getUrl();
					
					// Items with no cache record are left alone in this loop.
					if (activity.cacheService.contains(mediaId)) {
						cacheItem = activity.cacheService.getItem(mediaId);
						
						if (cacheItem.isDownloaded()) {
							
							// Without mounted storage, inUse is false and every cached item is
							// marked not downloaded.
							boolean inUse = wifiOnly && Audio97363.isCacheInUse(activity, mediaId);
							
							if (!inUse) {
								activity.cacheService.setDownloaded(mediaId, false);
								changed = true;
								
								
								continue;
							}
						}
					}
					
				}
				
				
				
			} else {
				// Compares against the service's current track only if both share the playlist;
				// otherwise AudioItem.empty() is used.
				currentItemOnPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
				currentItem = currentItemOnPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				int size = activity.playlist.size();
				
				changed = false;
				String mediaId;
				AudioItem item;
				CacheItem cacheItem;
				CacheState cacheStatus;
				boolean isCurrent;
				
				for (int i = 0; i < size && !isCancelled(); ++i) {
					item = activity.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					
					mediaId = item.getUrl();
					// Worked out before the cache checks, so the stop step below and the
					// live-state step at the end use the same answer.
					isCurrent = item.isSameAs(currentItem);
					
					
					if (activity.cacheService.contains(mediaId)) {
						cacheItem = activity.cacheService.getItem(mediaId);
						
						// Unlike the loop without a service, clearing the flag here does not skip
						// the item, so its state is still examined below.
						if (cacheItem.isDownloaded()) {
							
							boolean inUse = wifiOnly && Audio97363.isCacheInUse(activity, mediaId);
							
							if (!inUse) {
								activity.cacheService.setDownloaded(mediaId, false);
								changed = true;
							}
						}
						
						
						// Only one branch runs per item: a QUEUED item with auto-cache on takes
						// the first, so the PLAYING/STREAMING check is reached only otherwise.
						cacheStatus = cacheItem.getState();
						
						// Auto-cache downloads queued items that are cacheable and not live streams.
						if (autoCache && cacheStatus == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getSource().isLiveStream()) {
								
								activity.cacheService.download(item.getUrl(), false, false);
							}
							
						} else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
							// A record still marked PLAYING or STREAMING that is not the service's
							// current track is set STOPPED and the item skipped; for example,
							// after the service moves from track 2 to track 3, track 2's record
							// becomes STOPPED.
							if (!currentItemOnPlaylist || !isCurrent) {
								
								activity.cacheService.setStatus(mediaId, CacheState.STOPPED);
								changed = true;
								
								
								continue;
							}
						}
					}
					
					
					// Reached for the current track even when it has no cache record, so its
					// status follows the service: STREAMING while streaming, PLAYING while playing
					// locally, PAUSED when paused, and nothing otherwise.
					if (currentItemOnPlaylist && isCurrent) {
						if (activity.audioService.isPlaying()) {
							
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setStatus(mediaId, CacheState.STREAMING);
								changed = true;
								
								
								continue;
							} else {
								activity.cacheService.setStatus(mediaId, CacheState.PLAYING);
								changed = true;
								
								
							}
						} else if (activity.audioService.isPaused()) {
							activity.cacheService.setStatus(mediaId, CacheState.PAUSED);
							changed = true;
							
						}
					}
				}
			}
		}
		
		
		return Boolean.valueOf(changed);
	}
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override
	protected final void onPostExecute(Boolean changed) {
		// A cancelled task leaves the list untouched.
		if (isCancelled()) {
			
			return;
		}
		
		if (!changed) {
			return;
		}
		
		// The cast requires the list adapter to be a BaseAdapter; a missing adapter is skipped.
		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
