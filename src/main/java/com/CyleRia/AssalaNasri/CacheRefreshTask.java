/*
 * Reconciles the owner's cache service entries with its playlist and playback on a background
 * thread, and returns whether any entry changed so onPostExecute can redraw the list. With a bound
 * audio service it clears downloaded flags, starts queued downloads and sets each entry's state
 * from what the service is playing. Without one it only clears downloaded flags. The loops stop
 * early once the task is cancelled, and the list is redrawn only when the task finished
 * uncancelled with a true result.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Void, Boolean> {
	Audio97338 owner;

	protected final Boolean doInBackground(Object... params) {
		if ((this.owner.playlist == null)
				|| (this.owner.audioCacheService == null)) {
			boolean rv = false;
			if (this.owner.playlist != null) {
			}

			return new Boolean(rv);
		}

		// When isStorageAvailable is false, every downloaded entry loses its flag; when true, only
		// the entries that owner.isCached rejects do.
		boolean preserve = PreferenceFlags.isStorageAvailable();
		boolean wifiOnly = PreferenceFlags.isAutoDownloadEnabled();
		boolean rv = false;

		if (this.owner.audioService != null) {
			boolean samePlaylist = this.owner.playlist
					.matches(this.owner.audioService
							.getPlaylist());
			// Items of another playlist are compared with an empty item, so none counts as current
			// and their playing states are reset.
			AudioItem currentItem = samePlaylist ? this.owner.audioService
					.getCurrentItem() : AudioItem.empty();
			int count = this.owner.playlist.size();
			for (int i = 0; (i < count) && (!isCancelled()); i++) {
				AudioItem item = this.owner.playlist
						.getItem(i);
				if (item != null) {
					String hash = item.getUrl();
					boolean isCurrent = item.isSameAs(currentItem);
					if (this.owner.audioCacheService.contains(hash)) {
						CacheItem cacheItem = this.owner.audioCacheService
								.getItem(hash);
						if (cacheItem.isDownloaded()) {

							boolean force_delete = ((!preserve) || (!this.owner
									.isCached(hash)));
							if (force_delete) {
								this.owner.audioCacheService.setDownloaded(
										hash, false);
								rv = true;
							}

						}

						CacheState chs = cacheItem.getState();
						// Starting a queued download leaves rv unchanged; only cacheable items
						// that are not live streams are fetched.
						if ((wifiOnly)
								&& (chs == CacheState.QUEUED)) {
							if ((item.isCacheable())
									&& (!item
											.getSource().isLiveStream()))
								this.owner.audioCacheService
										.download(
												item.getUrl(),
												false,
												false);
						} else if (((chs == CacheState.PLAYING) || (chs == CacheState.STREAMING))
								&& ((!samePlaylist) || (!isCurrent))) {
							this.owner.audioCacheService
									.setStatus(hash,
											CacheState.STOPPED);
							rv = true;
						}
					}
					// The current item's state comes from the service last, so a PLAYING entry
					// skipped above is refreshed here; if the service is neither playing nor
					// paused, the entry keeps its old state.
					if ((samePlaylist) && (isCurrent)) {
						if (this.owner.audioService
								.isPlaying()) {
							if (this.owner.audioService
									.isStreaming()) {
								this.owner.audioCacheService
										.setStatus(
												hash,
												CacheState.STREAMING);
								rv = true;
							} else {
								this.owner.audioCacheService
										.setStatus(
												hash,
												CacheState.PLAYING);
								rv = true;
							}
						} else if (this.owner.audioService
								.isPaused()) {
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
				AudioItem item = this.owner.playlist
						.getItem(i);
				if (item != null) {
					String hash = item.getUrl();
					if (this.owner.audioCacheService.contains(hash)) {
						CacheItem cacheItem = this.owner.audioCacheService
								.getItem(hash);
						if ((cacheItem.isDownloaded())
								&& ((!preserve) || (!this.owner
										.isCached(hash)))) {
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

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Boolean result) {
		if ((!isCancelled()) && (result.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
