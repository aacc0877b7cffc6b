/*
 * Background task that brings the cache service's records for each playlist item in line with
 * storage preferences and the player's state. The task reports whether any record changed.
 * doInBackground returns false at once when the activity has no playlist or no cache service. When
 * there is no player service, it only clears stale downloaded flags. With a player it also starts
 * queued downloads, stops records that claim to be playing but aren't current, and marks the
 * current item as streaming, playing or paused. onPostExecute refreshes the list adapter only for
 * a true result on a task that was not cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
    @Override
    protected final void onCancelled() {
    }

	/**
	 * Not set by any constructor; it must be assigned before execute(), because doInBackground
	 * dereferences it at once.
	 */
	Audio97345 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean required = false;
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
        } else {
            // Read once per run, so a preference that changes during the loop takes effect only on
            // the next run.
            boolean streamEnabled = PreferenceFlags.isStorageAvailable();
            boolean autoQueue = PreferenceFlags.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean showStopButton;
                AudioItem currentItem;
                // Only when the activity shows the same playlist the service holds does the
                // service's current item count; otherwise AudioItem.empty() stands in and no item
                // is treated as current.
                if (this.activity.playlist.matches(this.activity.audioService.getPlaylist())) {
                    showStopButton = true;
                } else {
                    showStopButton = false;
                }
                if (showStopButton) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int i = 0;
                int count = this.activity.playlist.size();
                // Cancellation ends the loop between items; records already changed stay changed.
                while (i < count && !isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        boolean matchesCurrent;
                        String filename = item.getUrl();
                        if (item.isSameAs(currentItem)) {
                            matchesCurrent = true;
                        } else {
                            matchesCurrent = false;
                        }
                        if (this.activity.audioCacheService.contains(filename)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(filename);
                            // The downloaded flag is cleared when storage is unavailable, or when
                            // activity.isCached reports false for that URL.
                            if (cacheItem.isDownloaded() && (!streamEnabled || !this.activity.isCached(filename))) {
                                this.activity.audioCacheService.setDownloaded(filename, false);
                                required = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A QUEUED record under auto-download takes this branch even when no
                            // download starts, so the stop check below is skipped for it; starting
                            // a download does not set the result.
                            if (autoQueue && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!showStopButton || !matchesCurrent)) {
                                this.activity.audioCacheService.setStatus(filename, CacheState.STOPPED);
                                required = true;
                            }
                        }
                        // These writes set the result even when the state was already the same, so
                        // while the current item plays, every run reports a change and the adapter
                        // refreshes.
                        if (showStopButton && matchesCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(filename, CacheState.STREAMING);
                                    required = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(filename, CacheState.PLAYING);
                                    required = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(filename, CacheState.PAUSED);
                                required = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a player service, only the downloaded flags are reconciled and no play
                // state is touched.
                int i2 = 0;
                int count2 = this.activity.playlist.size();
                while (i2 < count2 && !isCancelled()) {
                    AudioItem playlistItem = this.activity.playlist.getItem(i2);
                    if (playlistItem != null) {
                        String key = playlistItem.getUrl();
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem item2 = this.activity.audioCacheService.getItem(key);
                            if (item2.isDownloaded() && (!streamEnabled || !this.activity.isCached(key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                required = true;
                            }
                        }
                    }
                    i2++;
                }
            }
        }
        return new Boolean(required);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean changed;
        Boolean bool = (Boolean) obj;
        // The isCancelled check skips the refresh for a task that was cancelled after its work
        // finished.
        if (!isCancelled() && bool) {
            changed = true;
        } else {
            changed = false;
        }
        if (changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            // The list may have no adapter yet, so the refresh is skipped then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
