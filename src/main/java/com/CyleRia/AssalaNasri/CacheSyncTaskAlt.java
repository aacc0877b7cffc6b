/*
 * Background task for Audio97346 that reconciles the cache service's record for each playlist item
 * with storage preferences and the player's state, returning whether any record changed. It does
 * nothing when the activity lacks a playlist or a cache service. Without a player service it only
 * clears stale downloaded flags. With one it also queues downloads, stops stray play states and
 * marks the current item. onPostExecute tells the list adapter to redraw only when the result is
 * true and the task was not cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {
    @Override
    protected final void onCancelled() {
    }

    /**
     * Must be assigned before execute(); no constructor sets it.
     */
    Audio97346 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean find = false;
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
        } else {
            boolean streamingAllowed = PreferenceFlags.isStorageAvailable();
            boolean queueingAllowed = PreferenceFlags.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // Playlist equality decides whether currentItem is the service's current item or
                // AudioItem.empty(), which no real item should match.
                boolean playlistMatch = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = playlistMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int index = 0;
                // The loop stops between items once the task is cancelled.
                while (index < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String name = item.getUrl();
                        boolean queueMatch = item.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(name)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(name);
                            // Equivalent to clearing the flag when streaming is not allowed or the
                            // item is not in use.
                            if (cacheItem.isDownloaded() && !(streamingAllowed && activity.isItemInUse(name))) {
                                activity.audioCacheService.setDownloaded(name, false);
                                find = true;
                            }
                            CacheState state = cacheItem.getState();
                            // An auto-queued record takes this branch even when the item is live
                            // or not cacheable, and then skips the stop check; starting a download
                            // does not set find.
                            if (queueingAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    activity.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatch || !queueMatch)) {
                                activity.audioCacheService.setStatus(name, CacheState.STOPPED);
                                find = true;
                            }
                        }
                        // Each state write sets find even when the record already had that state,
                        // so the adapter refreshes on every run while the current item plays or is
                        // paused.
                        if (playlistMatch && queueMatch) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(name, CacheState.STREAMING);
                                    find = true;
                                } else {
                                    activity.audioCacheService.setStatus(name, CacheState.PLAYING);
                                    find = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(name, CacheState.PAUSED);
                                find = true;
                            }
                        }
                    }
                    index++;
                }
            } else {
                // With no player service, only the downloaded flags are reconciled.
                int count = activity.playlist.size();
                int index = 0;
                while (index < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null) {
                        String name = item.getUrl();
                        if (activity.audioCacheService.contains(name)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(name);
                            if (cacheItem.isDownloaded() && !(streamingAllowed && activity.isItemInUse(name))) {
                                activity.audioCacheService.setDownloaded(name, false);
                                find = true;
                            }
                        }
                    }
                    index++;
                }
            }
        }
        return new Boolean(find);
    }

    @Override
    protected final void onPostExecute(Object find) {
        // A cancelled task never refreshes the adapter, even when it found changes.
        if(!isCancelled() && ((Boolean) find) == true) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
