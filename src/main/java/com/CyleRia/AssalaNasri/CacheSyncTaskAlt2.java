/*
 * Runs on a background thread to bring an Audio97360 activity's cache entries in line with storage
 * and playback, then redraws the list if anything changed. For each playlist item it unsets the
 * downloaded flag unless storage is available and the owner has the key cached. When auto-download
 * is on it downloads QUEUED entries, and it moves PLAYING or STREAMING entries that are not the
 * service's current item to STOPPED. The current item gets the service's live state. Without a
 * playback service only the downloaded flags are checked.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt2 extends AsyncTask {
    /**
     * Assign before execute; doInBackground dereferences it at once.
     */
    Audio97360 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Missing playlist or cache service: nothing is touched and false is returned.
        if (owner.playlist == null || owner.audioCacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService cacheService = owner.audioCacheService;
            }
            return new Boolean(changed);
        }
        boolean keepCurrent = PreferenceFlags.isStorageAvailable();
        boolean autoDownload = PreferenceFlags.isAutoDownloadEnabled();
        if (owner.audioService != null) {
            // True only when the service holds this same playlist; otherwise no item counts as
            // current below.
            boolean serviceOnThis = owner.playlist.matches(owner.audioService.getPlaylist());
            AudioItem serviceCurrentItem = serviceOnThis ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = owner.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUrl();
                    boolean isCurrent = item.isSameAs(serviceCurrentItem);
                    if (owner.audioCacheService.contains(key)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        // Worked case: storage available and key cached keeps the flag; either one
                        // false clears it and marks changed.
                        if (cacheItem.isDownloaded() && !(keepCurrent && owner.isCached(key))) {
                            owner.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                        CacheState itemState = cacheItem.getState();
                        if (autoDownload && itemState == CacheState.QUEUED) {
                            // Live streams and non-cacheable items are never downloaded, and a
                            // download does not mark changed.
                            if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                owner.audioCacheService.download(item.getUrl(), false, false);
                            }
                        } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!serviceOnThis || !isCurrent)) {
                            owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Applied whether or not the cache held the key; a service neither playing nor
                    // paused leaves the status untouched here.
                    if (serviceOnThis && isCurrent) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            int count = owner.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUrl();
                    if (owner.audioCacheService.contains(key) && owner.audioCacheService.getItem(key).isDownloaded() && !(keepCurrent && owner.isCached(key))) {
                        owner.audioCacheService.setDownloaded(key, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Refreshes the adapter only for an uncancelled task that changed something.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
