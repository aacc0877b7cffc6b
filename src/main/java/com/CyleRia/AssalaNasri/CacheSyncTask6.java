package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the owner's playlist that brings each cached item's downloaded flag and
 * play state in line with the audio service; returns whether anything changed.
 */
final class CacheSyncTask6 extends AsyncTask {
    Audio97359 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // always false.
        if (owner.playlist == null || owner.audioCacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService cacheService = owner.audioCacheService;
            }
            return new Boolean(changed);
        }
        // Both preferences are read once per run, so a change made mid-pass only takes effect on
        // the next run.
        boolean keepCurrent = PreferenceFlags.isKeepCurrentTrack();
        boolean autoDownload = PreferenceFlags.isAutoDownload();
        if (owner.audioService != null) {
            // Service state applies only when the service's playlist belongs to this one;
            // otherwise no item counts as current.
            boolean serviceOnThis = owner.playlist.contains(owner.audioService.getPlaylist());
            AudioItem serviceCurrentItem = serviceOnThis ? owner.audioService.getCurrentItem() : AudioItem.none();
            int count = owner.playlist.size();
            // Cancellation is checked per item, so a cancelled run stops early and leaves later
            // items untouched.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = owner.playlist.get(i);
                if (item != null) {
                    String key = item.getKey();
                    boolean isCurrent = item.isSameAs(serviceCurrentItem);
                    if (owner.audioCacheService.contains(key)) {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        // The downloaded flag is cleared unless keep-current is on and the key is
                        // still in use.
                        if (cacheItem.isDownloaded() && !(keepCurrent && Audio97359.isInUse(owner, key))) {
                            owner.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                        CacheState itemState = cacheItem.getState();
                        // Queued items start downloading only when auto-download is on, the item
                        // is cacheable and its source is not local.
                        if (autoDownload && itemState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                owner.audioCacheService.download(item.getKey(), false, false);
                            }
                        } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!serviceOnThis || !isCurrent)) {
                            owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's status is taken from the live service: streaming, playing
                    // or paused. Any other service state leaves it as it is.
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
                AudioItem item = owner.playlist.get(i);
                if (item != null) {
                    String key = item.getKey();
                    if (owner.audioCacheService.contains(key) && owner.audioCacheService.getItem(key).isDownloaded() && !(keepCurrent && Audio97359.isInUse(owner, key))) {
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
        // The list is refreshed only for a run that finished uncancelled and changed something.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
