/*
 * Walks the owner's playlist off the UI thread and corrects each item's cache entry. Downloaded
 * marks are dropped when storage is off or the file is gone, queued items start downloading, and
 * the item the playback service holds takes its play state. onPostExecute then refreshes the
 * adapter if anything changed.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of the owner's playlist items in line with the
 * caching preferences and the playback service; the result tells whether
 * anything changed.
 */

final class CacheSyncTask3 extends AsyncTask {
	
	/**
	 * Must be set before execute, since doInBackground reads it without a null check.
	 */
	Audio97344 owner;
	
	@Override
	protected final void onCancelled() {
		// Nothing to do when this task is cancelled
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		boolean dirty = false;

		// With no playlist or no cache service nothing is done and false is returned, so the
		// adapter is not refreshed.
		if (owner.playlist != null && owner.audioCacheService != null) {
			boolean cache_flag = PreferenceFlags.isStorageAvailable();
			boolean play_offline = PreferenceFlags.isAutoDownloadEnabled();
			if (owner.audioService != null) {

				// The service's current item counts only when its playlist matches this one;
				// otherwise AudioItem.empty() is compared instead.
				boolean service_in_list = owner.playlist.matches(owner.audioService.getPlaylist());
				AudioItem service_item;
				if (service_in_list) 
					service_item = owner.audioService.getCurrentItem();
				else
					service_item = AudioItem.empty();

				int size = owner.playlist.size();
				// isCancelled is checked on every pass, so a cancelled task stops early.
				for (int index = 0; index < size && !isCancelled(); index++) {
					AudioItem item = owner.playlist.getItem(index);
					if (item != null) {
						String file_name = item.getUrl();
						boolean service_item_match = item.isSameAs(service_item);
						if (owner.audioCacheService.contains(file_name)) {
							CacheItem cache_item = owner.audioCacheService.getItem(file_name);
							if (cache_item.isDownloaded()) {
								// Example: a downloaded entry while storage is unavailable, or
								// whose file isCached reports missing, is set to not downloaded
								// and marks the result dirty.
								if (!cache_flag || !owner.isCached(file_name)) {
									owner.audioCacheService.setDownloaded(file_name, false);
									dirty = true;
								}
							}
							CacheState cache_state = cache_item.getState();
							// Queued entries download only when auto-download is on and the item
							// is cacheable and not a live stream; this path never sets dirty.
							if (play_offline && cache_state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getSource().isLiveStream()) {
									owner.audioCacheService.download(item.getUrl(), false, false);
								}
							}
							else if ((cache_state == CacheState.PLAYING || cache_state == CacheState.STREAMING) && (!service_in_list || !service_item_match)) {
								owner.audioCacheService.setStatus(file_name, CacheState.STOPPED);
								dirty = true;
							}	
						}
						// The matched item takes the service's state, streaming or playing while
						// playing and paused when paused; each sets dirty even if nothing changed.
						if (service_in_list && service_item_match) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.audioCacheService.setStatus(file_name, CacheState.STREAMING);
									dirty = true;
								}
								else {
									owner.audioCacheService.setStatus(file_name, CacheState.PLAYING);
									dirty = true;
								}
							}
							else if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(file_name, CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}
			}
			else {
				// Without a playback service only the downloaded marks are checked.
				int size = owner.playlist.size();
				for (int index = 0; index < size && !isCancelled(); index++) {
					AudioItem item = owner.playlist.getItem(index);
					if (item != null) {
						String file_name = item.getUrl();
						if (owner.audioCacheService.contains(file_name)) {
							CacheItem cache_item = owner.audioCacheService.getItem(file_name);
							if (cache_item.isDownloaded()) {
								if (!cache_flag || !owner.isCached(file_name)) {
									owner.audioCacheService.setDownloaded(file_name, false);
									dirty = true;
								}
							}
						}
					}
				}
			}
		}

		Boolean result = new Boolean(dirty);
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {

		Boolean dirty = (Boolean) result;

		// A cancelled task or an unchanged list skips notifyDataSetChanged.
		if (!isCancelled() && dirty) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null) 
				adapter.notifyDataSetChanged();
		}
	}
}
