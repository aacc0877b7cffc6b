/*
 * Reconciles the activity's cache index with its playlist on a background thread and redraws the
 * list adapter on the UI thread when a change was made. Each playlist item loses its downloaded
 * flag unless the exemption check passes. With a playback service bound, queued items may start
 * downloading, stale PLAYING or STREAMING entries become STOPPED, and the service's state is
 * copied to the current item. The activity field has to be assigned before execute.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background scan that synchronizes cache index with current playlist.
 * Returns whether the list needs to be refreshed.
 */
final class AudioCacheSyncTask2
					extends AsyncTask<Void, Void, Boolean> {
	Audio97357 activity;

	@Override
	protected Boolean doInBackground(Void... args) {
		// Without a playlist or cache service the scan is skipped and false is returned.
		if (activity.playlist == null ||
				activity.cacheService == null)
			return new Boolean(false);

		boolean needsRefresh = false;
		boolean shouldClean =
			PreferenceFlags.isStorageAvailable();
		boolean shouldAutoDown =
			PreferenceFlags.isAutoDownloadEnabled();

		if (activity.audioService != null) {
			// A false isOurs stops every PLAYING or STREAMING entry and skips copying any state
			// from the service.
			boolean isOurs = activity.playlist
				.matches(activity.audioService.getPlaylist());

			AudioItem current = isOurs
				? activity.audioService
					.getCurrentItem()
				: AudioItem.empty();

			int size =
				activity.playlist.size();
			for (int i = 0; i < size; i++) {
				// On cancel the loop stops, and changes already written still count in
				// needsRefresh.
				if (isCancelled()) break;

				AudioItem item =
					activity.playlist
						.getItem(i);
				if (item == null) continue;

				String key = item.getUrl();
				boolean isPlaying =
					item.isSameAs(current);

				// Clear the downloaded flag
				// unless the exemption check holds
				if (activity.cacheService
						.contains(key)) {
					CacheItem cached =
						activity.cacheService
							.getItem(key);
					// Example: with shouldClean false the exemption never holds, so every
					// downloaded entry is reset to not downloaded.
					if (cached.isDownloaded() &&
							!(shouldClean &&
								activity.isCached(
									key))) {
						activity.cacheService
							.setDownloaded(
								key,
								false);
						needsRefresh = true;
					}
					CacheState st =
						cached.getState();
					// Start download of queued
					// items when enabled
					if (shouldAutoDown &&
							st == CacheState
								.QUEUED) {
						// Non-cacheable items and live streams remain QUEUED, and the download
						// call alone does not mark the list for refresh.
						if (item.isCacheable() &&
								!item.getSource()
									.isLiveStream())
							activity
							.cacheService
								.download(
								item.getUrl(),
								false,
								false);
					// Mark playing entries that
					// are not current as stopped
					} else if ((st == CacheState
							.PLAYING ||
						 st == CacheState
							.STREAMING) &&
						(!isOurs ||
						 !isPlaying)) {
						// Example: the service is on item 2 while item 4 still reads STREAMING, so
						// item 4 is set to STOPPED.
						activity
							.cacheService
							.setStatus(
							key,
							CacheState
								.STOPPED);
						needsRefresh = true;
					}
				}

				// Propagate service
				// playback state to cache index
				if (isOurs && isPlaying) {
					// This applies even if the cache index lacks the current url, and while the
					// service plays it sets needsRefresh on every scan.
					if (activity.audioService
							.isPlaying()) {
						if (activity
							.audioService
							.isStreaming())
							activity
							.cacheService
							.setStatus(
							key,
							CacheState
							.STREAMING);
						else
							activity
							.cacheService
							.setStatus(
							key,
							CacheState
							.PLAYING);
						needsRefresh =
							true;
					} else if (
						activity
							.audioService
							.isPaused()) {
						activity
							.cacheService
							.setStatus(
							key,
							CacheState
							.PAUSED);
						needsRefresh =
							true;
					}
				}
			}
		} else {
			// No playback service: only the downloaded flag check
			int count = activity.playlist.size();
			// Only the downloaded-flag rule runs here, with no status changes.
			for (int j = 0; j < count; j++) {
				if (isCancelled()) break;
				AudioItem item =
					activity.playlist.getItem(j);
				if (item == null) continue;
				String url = item.getUrl();
				if (activity.cacheService
						.contains(url)) {
					CacheItem ci =
						activity.cacheService
							.getItem(url);
					if (ci.isDownloaded() &&
							!(shouldClean &&
								activity.isCached(
									url))) {
						activity.cacheService
							.setDownloaded(
								url, false);
						needsRefresh = true;
					}
				}
			}
		}

		return new Boolean(needsRefresh);
	}

	@Override
	protected void onCancelled() {
		// Empty: nothing to clean up
	}

	@Override
	protected void onPostExecute(Boolean needsRefresh) {
		if (isCancelled())
			return;
		// The list is redrawn only for a true result, and a null adapter is skipped.
		if (needsRefresh.booleanValue()) {
			BaseAdapter a =
				(BaseAdapter)
				activity.getListAdapter();
			if (a != null)
				a.notifyDataSetChanged();
		}
	}
}
