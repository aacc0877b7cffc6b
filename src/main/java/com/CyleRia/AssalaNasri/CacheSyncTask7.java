/*
 * doInBackground reads the playlist, audioCacheService and audioService fields of activity, which
 * must be set before execute. With no playlist or no cache service it reports no change. Without
 * an audio service it only clears downloaded flags that fail the storage check; with one it also
 * starts queued downloads and sets STOPPED, PLAYING, STREAMING or PAUSED from the service's
 * current track. The Boolean it returns tells onPostExecute whether to call notifyDataSetChanged
 * on the list adapter.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that synchronizes cache status with playlist and playback state.
 */
final class CacheSyncTask7 extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Assigned by the caller before execute; no constructor sets it.
	 */
	Audio97362 activity;
	
	
	@Override
	protected final Boolean doInBackground(Void... params) {
		
		// The task result. Only setDownloaded and setStatus calls set it; a download request does
		// not.
		boolean changed;

		if (activity.playlist == null || activity.audioCacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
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
				
				// A cancelled task stops between items rather than finishing the playlist.
				for (int i = 0; i < size && !isCancelled(); ++i) {
					AudioItem item = activity.playlist.getItem(i);
					// A null entry is skipped and the pass goes on.
					if (item == null) {
						continue;
					}
					
					mediaId = item.getUrl();
					
					// Playlist items without a cache record are not touched here.
					if (activity.audioCacheService.contains(mediaId)) {
						cacheItem = activity.audioCacheService.getItem(mediaId);
						
						if (cacheItem.isDownloaded()) {
							
							// Without mounted storage, inUse is always false, so every cached item in
							// the playlist is marked not downloaded.
							boolean inUse = wifiOnly && Audio97362.isCacheInUse(activity, mediaId);
							
							if (!inUse) {
								activity.audioCacheService.setDownloaded(mediaId, false);
								changed = true;
								
								
								continue;
							}
						}
					}
					
				}
				
				
				
			} else {
				// Only when the activity's playlist is the service's playlist can an item be the
				// service's current track; otherwise AudioItem.empty() is compared.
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
					// Compared once per item and reused both by the stop step and by the
					// live-state step at the end.
					isCurrent = item.isSameAs(currentItem);
					
					
					if (activity.audioCacheService.contains(mediaId)) {
						cacheItem = activity.audioCacheService.getItem(mediaId);
						
						// Clearing the downloaded flag does not end this item's pass; its state is
						// still checked below.
						if (cacheItem.isDownloaded()) {
							
							boolean inUse = wifiOnly && Audio97362.isCacheInUse(activity, mediaId);
							
							if (!inUse) {
								activity.audioCacheService.setDownloaded(mediaId, false);
								changed = true;
							}
						}
						
						
						// The branches are exclusive, so a QUEUED item with auto-cache on never
						// reaches the PLAYING/STREAMING reset.
						cacheStatus = cacheItem.getState();
						
						// Queued items are downloaded only when auto-cache is on and the item is
						// cacheable and not a live stream.
						if (autoCache && cacheStatus == CacheState.QUEUED) {
							if (item.isCacheable() && !item.getSource().isLiveStream()) {
								
								activity.audioCacheService.download(item.getUrl(), false, false);
							}
							
						} else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
							// A PLAYING or STREAMING record that is no longer the service's
							// current track is stopped. For example, after skipping from track 1
							// to track 2, track 1's record becomes STOPPED and the loop moves on.
							if (!currentItemOnPlaylist || !isCurrent) {
								
								activity.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
								changed = true;
								
								
								continue;
							}
						}
					}
					
					
					// Runs for the current track whether or not it has a cache record: STREAMING
					// while streaming, PLAYING while playing locally, PAUSED when paused; other
					// states write nothing.
					if (currentItemOnPlaylist && isCurrent) {
						if (activity.audioService.isPlaying()) {
							
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
								changed = true;
								
								
								continue;
							} else {
								activity.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
								changed = true;
								
								
							}
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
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
		// A cancelled task does not refresh the list.
		if (isCancelled()) {
			
			return;
		}
		
		if (!changed) {
			return;
		}
		
		// The adapter must be a BaseAdapter for this cast; a missing adapter is skipped.
		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
