/*
 * Reconciles an Audio97359 activity's playlist with its cache service on a background thread, then
 * refreshes the list when any entry changed. doInBackground walks the playlist and clears
 * downloaded flags unless storage is available and the owner reports the key cached. It also
 * starts downloads for QUEUED entries, stops stale PLAYING or STREAMING entries and stamps the
 * service's current item with its live state. onPostExecute then notifies the adapter on the main
 * thread.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
    /**
     * Must be set before execute; doInBackground reads its playlist and services without checking
     * owner itself for null.
     */
    Audio97359 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile and the result is
        // false.
        if (owner.playlist == null || owner.cacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService cacheService = owner.cacheService;
            }
            return new Boolean(changed);
        }
        boolean keepCurrent = PreferenceFlags.isStorageAvailable();
        boolean autoDownload = PreferenceFlags.isAutoDownloadEnabled();
        if (owner.audioService != null) {
            boolean serviceOnThis = owner.playlist.matches(owner.audioService.getPlaylist());
            // serviceOnThis gates every use of isCurrent below, so items only get live states when
            // the service is on this playlist.
            AudioItem serviceCurrentItem = serviceOnThis ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = owner.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the walk between items.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = owner.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUrl();
                    boolean isCurrent = item.isSameAs(serviceCurrentItem);
                    if (owner.cacheService.contains(key)) {
                        CacheItem cacheItem = owner.cacheService.getItem(key);
                        // A downloaded entry keeps its flag only when both keepCurrent and
                        // owner.isCached(key) hold; with storage unavailable, for example, every
                        // downloaded entry is cleared.
                        if (cacheItem.isDownloaded() && !(keepCurrent && owner.isCached(key))) {
                            owner.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                        CacheState itemState = cacheItem.getState();
                        // Starting a download does not set changed, so this alone triggers no list
                        // refresh.
                        if (autoDownload && itemState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                owner.cacheService.download(item.getUrl(), false, false);
                            }
                        } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!serviceOnThis || !isCurrent)) {
                            owner.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs even for keys the cache service doesn't contain; a service that is
                    // neither playing nor paused leaves the status as set above.
                    if (serviceOnThis && isCurrent) {
                        if (owner.audioService.isPlaying()) {
                            if (owner.audioService.isStreaming()) {
                                owner.cacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                owner.cacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.cacheService.setStatus(key, CacheState.PAUSED);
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
                    if (owner.cacheService.contains(key) && owner.cacheService.getItem(key).isDownloaded() && !(keepCurrent && owner.isCached(key))) {
                        owner.cacheService.setDownloaded(key, false);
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
        // A cancelled task or an unchanged result leaves the list as is.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
