/*
 * Walks the activity's playlist in the background and brings each item's entry in cacheService in
 * line with storage and with what audioService is playing. doInBackground returns a Boolean, and
 * onPostExecute, on the main thread, calls notifyDataSetChanged on the list adapter only when that
 * Boolean is true. activity has to be assigned before execution, since doInBackground dereferences
 * it at once.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
	Audio97367 activity;

	// Brings the cache states of the playlist items in line with the player; returns whether anything changed.
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed;
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			boolean storageAvailable = PreferenceFlags.isStorageAvailable();
			boolean downloadAllowed = PreferenceFlags.isAutoDownloadEnabled();
			if (this.activity.audioService != null) {
				// When samePlaylist is false, every PLAYING or STREAMING entry is reset to STOPPED
				// whatever isCurrent says.
				boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
				AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.activity.playlist.size();
				changed = false;
				// isCancelled is checked before each item, so a cancel stops the walk between
				// items with changed holding what was found so far.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null) {
						String url = item.getUrl();
						boolean isCurrent = item.isSameAs(currentItem);
						if (this.activity.cacheService.contains(url)) {
							CacheItem cacheItem = this.activity.cacheService.getItem(url);
							// A downloaded flag is kept only when storage is available and
							// the cached file exists.
							if (cacheItem.isDownloaded() && !(storageAvailable && Audio97367.isCached(this.activity, url))) {
								this.activity.cacheService.setDownloaded(url, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// Queued items start downloading only when downloads are allowed and
							// the track is no live stream; this path never sets changed.
							if (downloadAllowed && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getSource().isLiveStream()) {
									this.activity.cacheService.download(item.getUrl(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
								this.activity.cacheService.setStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
						// For the current item of the same playlist the state follows the service:
						// playing and streaming gives STREAMING, playing otherwise gives PLAYING,
						// paused gives PAUSED, and any other state leaves the entry as it is. This
						// runs even when contains(url) was false.
						if (samePlaylist && isCurrent) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.cacheService.setStatus(url, CacheState.STREAMING);
									changed = true;
								} else {
									this.activity.cacheService.setStatus(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								this.activity.cacheService.setStatus(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service only the downloaded flags are checked; play states stay
				// as they are.
				int count = this.activity.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null) {
						String url = item.getUrl();
						if (this.activity.cacheService.contains(url) && this.activity.cacheService.getItem(url).isDownloaded()
								&& !(storageAvailable && Audio97367.isCached(this.activity, url))) {
							this.activity.cacheService.setDownloaded(url, false);
							changed = true;
						}
					}
				}
			}
		} else {
			if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.cacheService;
			}
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A false result or a cancel leaves the list untouched.
		if (!isCancelled() && changed) {
			BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
