/*
 * Reconciles the cache service's per-item state with Audio97358's playlist on a background thread,
 * then refreshes the list adapter on the UI thread when anything changed. With an audio service
 * present it also resets stale playing states, starts queued downloads and writes the current
 * track's live state. Without one, only the downloaded flags are checked.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheStateTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be set by the creator before execute; doInBackground dereferences it with no null
     * check.
     */
    Audio97358 activity;

    PlaybackCacheStateTask() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no playlist or no cache service there is nothing to reconcile, so false is returned
        // and onPostExecute skips the refresh.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            return new Boolean(false);
        }
        boolean allowStreaming;
        boolean allowCaching;
        boolean changed = false;
        // allowStreaming mirrors isStorageAvailable and allowCaching mirrors
        // isAutoDownloadEnabled; both are read once per run, before the loop.
        if (PreferenceFlags.isStorageAvailable()) {
            allowStreaming = true;
        } else {
            allowStreaming = false;
        }
        if (PreferenceFlags.isAutoDownloadEnabled()) {
            allowCaching = true;
        } else {
            allowCaching = false;
        }
        if (this.activity.audioService != null) {
            AudioItem cur;
            // The current item counts only when the service is playing this same playlist;
            // otherwise cur is AudioItem.empty(), which each item is still compared against.
            boolean isPlayback = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            if (isPlayback) {
                cur = this.activity.audioService.getCurrentItem();
            } else {
                cur = AudioItem.empty();
            }
            int count = this.activity.playlist.size();
            // isCancelled is checked before every item, so a cancel stops the scan between items;
            // changes already made stay in place.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String remoteUri = item.getUrl();
                    boolean isCurrent = item.isSameAs(cur);
                    if (this.activity.cacheService.contains(remoteUri)) {
                        CacheItem cached = this.activity.cacheService.getItem(remoteUri);
                        if (cached.isDownloaded()) {
                            // A cached item keeps its flag only when streaming is allowed and its
                            // file is on disk; otherwise the flag is cleared.
                            if (!(allowStreaming && this.activity.isCached(remoteUri))) {
                                this.activity.cacheService.setDownloaded(remoteUri, false);
                                changed = true;
                            }
                        }
                        CacheState status = cached.getState();
                        // Example: with auto-download on and status QUEUED, a cacheable non-live
                        // item is downloaded. In every other case, a PLAYING or STREAMING item
                        // that is not the current track of this playlist is set to STOPPED.
                        if (!allowCaching || status != CacheState.QUEUED) {
                            if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isPlayback || !isCurrent)) {
                                this.activity.cacheService.setStatus(remoteUri, CacheState.STOPPED);
                                changed = true;
                            }
                        } else if (item.isCacheable() && !item.getSource().isLiveStream()) {
                            this.activity.cacheService.download(item.getUrl(), false, false);
                        }
                    }
                    // Runs after the reset above, so the current item ends up STREAMING, PLAYING
                    // or PAUSED from the audio service; when it is neither playing nor paused, its
                    // status is left as it is.
                    if (isPlayback && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(remoteUri, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.cacheService.setStatus(remoteUri, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setStatus(remoteUri, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            int count2 = this.activity.playlist.size();
            for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                AudioItem item2 = this.activity.playlist.getItem(i2);
                if (item2 != null) {
                    String what = item2.getUrl();
                    if (this.activity.cacheService.contains(what)) {
                        CacheItem cached2 = this.activity.cacheService.getItem(what);
                        if (cached2.isDownloaded() && !(allowStreaming && this.activity.isCached(what))) {
                            this.activity.cacheService.setDownloaded(what, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // Runs on the UI thread; the refresh is skipped after a cancel or when no state was
        // changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
