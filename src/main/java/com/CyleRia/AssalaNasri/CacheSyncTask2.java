/*
 * Brings the cache service's entries in line with PlayerActivityAlt's playlist on a background
 * thread and reports whether any entry changed. A bound audio service enables the full pass:
 * downloaded flags are dropped, queued downloads start and playing states follow the service's
 * current track. Otherwise only downloaded flags are dropped. A true, uncancelled result makes
 * onPostExecute call notifyDataSetChanged on the list adapter.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Void, Boolean> {
	PlayerActivityAlt owner;

	protected final Boolean doInBackground(Object... params) {
		if ((this.owner.playlist != null) && (this.owner.audioCacheService != null)) {
			// With isStorageAvailable false, every downloaded entry is cleared; with it true, only
			// the entries that owner.isPinned does not hold are cleared.
			boolean preserve = PreferenceFlags.isStorageAvailable();
			boolean wifiOnly = PreferenceFlags.isAutoDownloadEnabled();
			boolean rv = false;

			if (this.owner.audioService != null) {
				boolean samePlaylist = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
				// On a different playlist the current item is the empty item, so every PLAYING or
				// STREAMING entry becomes STOPPED.
				AudioItem currentItem = samePlaylist ? this.owner.audioService.getCurrentItem()
						: AudioItem.empty();
				int count = this.owner.playlist.size();
				for (int i = 0; (i < count) && (!isCancelled()); i++) {
					AudioItem item = this.owner.playlist.getItem(i);
					if (item != null) {
						String hash = item.getUrl();
						boolean isCurrent = item.isSameAs(currentItem);
						if (this.owner.audioCacheService.contains(hash)) {
							CacheItem cacheItem = this.owner.audioCacheService
									.getItem(hash);
							if (cacheItem.isDownloaded()) {
								boolean force_delete = ((!preserve) || (!this.owner
										.isPinned(hash)));
								if (force_delete) {
									this.owner.audioCacheService.setDownloaded(
											hash, false);
									rv = true;
								}
							}
							// Queued entries are downloaded only when isAutoDownloadEnabled is
							// true and the item is cacheable and not a live stream; that call
							// leaves rv unchanged.
							CacheState chs = cacheItem.getState();
							if ((wifiOnly)
									&& (chs == CacheState.QUEUED)) {
								if ((item.isCacheable())
										&& (!item.getSource().isLiveStream()))
									this.owner.audioCacheService.download(
											item.getUrl(), false,
											false);
							} else if (((chs == CacheState.PLAYING) || (chs == CacheState.STREAMING))
									&& ((!samePlaylist) || (!isCurrent))) {
								this.owner.audioCacheService
										.setStatus(hash,
												CacheState.STOPPED);
								rv = true;
							}
						}
						// For the current track, the service's state decides: streaming gives
						// STREAMING, other playback gives PLAYING, and paused gives PAUSED. Any
						// other service state leaves the entry as it was.
						if ((samePlaylist) && (isCurrent)) {
							if (this.owner.audioService.isPlaying()) {
								if (this.owner.audioService.isStreaming()) {
									this.owner.audioCacheService
											.setStatus(hash,
													CacheState.STREAMING);
									rv = true;
								} else {
									this.owner.audioCacheService
											.setStatus(hash,
													CacheState.PLAYING);
									rv = true;
								}
							} else if (this.owner.audioService.isPaused()) {
								this.owner.audioCacheService
										.setStatus(hash,
												CacheState.PAUSED);
								rv = true;
							}
						}
					}
				}
			} else {
				int count = this.owner.playlist.size();
				for (int i = 0; (i < count) && (!isCancelled()); i++) {
					AudioItem item = this.owner.playlist.getItem(i);
					if (item != null) {
						String hash = item.getUrl();
						if (this.owner.audioCacheService.contains(hash)) {
							CacheItem cacheItem = this.owner.audioCacheService
									.getItem(hash);
							if ((cacheItem.isDownloaded())
									&& ((!preserve) || (!this.owner
											.isPinned(hash)))) {
								this.owner.audioCacheService.setDownloaded(
										hash, false);
								rv = true;
							}
						}
					}
				}
			}
			return new Boolean(rv);
		}
		if ((this.owner.playlist != null) && (this.owner.audioCacheService == null)) {
		}

		// With no playlist or no cache service nothing was checked, so the adapter is not
		// refreshed.
		return new Boolean(false);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Boolean result) {
		if ((!isCancelled()) && (result.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
