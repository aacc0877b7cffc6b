/*
 * Walks the activity's playlist off the UI thread, reconciles each cache entry with storage,
 * network and playback state, and returns whether any entry changed. With no playback service it
 * only clears downloaded flags. With a service it also starts queued downloads, stops stale
 * playing or streaming marks, and marks the service's current item as streaming, playing or
 * paused. onPostExecute refreshes the list adapter only when something changed and the task was
 * not cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback service state.
final class CacheSyncTask5 extends AsyncTask {
    @Override
    protected final void onCancelled() {

    }

    /**
     * Must be set before execute, because doInBackground reads it at once; a null value throws
     * NullPointerException there.
     */
    Audio97347 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is examined and the result is false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService ignored = activity.audioCacheService;
            }
        } else {
            boolean wifiAvailable = PreferenceFlags.isStorageAvailable();
            boolean networkAvailable = NetworkUtil.isOnline();
            if (activity.audioService == null) {
                int size = activity.playlist.size();
                // Checking isCancelled on each pass lets a cancel stop the walk between items, and
                // items already updated stay updated.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        // The item URL serves as the cache key; items with no cache entry are
                        // skipped in this branch.
                        if (activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                            // A downloaded entry loses its flag when storage is unavailable, or when
                            // the item is not protected.
                            if (cacheItem.isDownloaded() && 
                                    (!wifiAvailable || !Audio97347.isProtected(activity, itemId))) {
                                activity.audioCacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // matches tells whether the service holds this same playlist, and only then is the
                // service's current item used.
                boolean inCurrentPlaylist = activity.playlist.matches(
                        activity.audioService.getPlaylist());
                // When the playlists differ, isCurrent is still computed against an empty item but
                // never acts, since both later checks also require inCurrentPlaylist.
                AudioItem currentItem = inCurrentPlaylist 
                        ? activity.audioService.getCurrentItem() 
                        : AudioItem.empty();
                int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                            if (cacheItem.isDownloaded() && 
                                    (!wifiAvailable || !Audio97347.isProtected(activity, itemId))) {
                                activity.audioCacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // Queued entries start downloading only while online and only for an
                            // item that may be downloaded.
                            if (networkAvailable && 
                                    (status == CacheState.QUEUED)) {
                                if (item.isCacheable() && 
                                        !item.getSource().isLiveStream()) {
                                    activity.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if (status == CacheState.PLAYING 
                                    || status == CacheState.STREAMING) {
                                if (!inCurrentPlaylist || !isCurrent) {
                                    activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs even when the current item has no cache entry, so setStatus is
                        // called for it whether or not contains returned true; a service neither
                        // playing nor paused leaves the status as it was.
                        if (inCurrentPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // The flag is boxed so it can pass through the untyped AsyncTask result to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // AsyncTask calls onPostExecute on the main thread, so notifyDataSetChanged here touches
        // the list from the right thread.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
