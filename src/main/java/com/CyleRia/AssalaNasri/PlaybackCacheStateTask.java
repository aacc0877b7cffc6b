package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache flags and play states in line with the playlist, network rules and current
 * playback; the adapter is refreshed only when something changed.
 */
final class PlaybackCacheStateTask extends AsyncTask<Void, Void, Boolean> {
    Audio97358 activity;

    PlaybackCacheStateTask() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without a playlist or cache service nothing can be checked, so false is returned and no
        // refresh follows.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            return new Boolean(false);
        }
        boolean allowStreaming;
        boolean allowCaching;
        boolean changed = false;
        if (NetworkUtil.isStreamingAllowed()) {
            allowStreaming = true;
        } else {
            allowStreaming = false;
        }
        if (NetworkUtil.isCachingAllowed()) {
            allowCaching = true;
        } else {
            allowCaching = false;
        }
        if (this.activity.audioService != null) {
            AudioItem cur;
            // Only when the service plays this same playlist can an item be current; otherwise an
            // empty item is used for the comparison.
            boolean isPlayback = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            if (isPlayback) {
                cur = this.activity.audioService.getCurrentItem();
            } else {
                cur = AudioItem.empty();
            }
            int count = this.activity.playlist.size();
            // The loop checks for cancellation before each item so a cancelled task stops early.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.get(i);
                if (item != null) {
                    String remoteUri = item.getUri();
                    boolean isCurrent = item.isSameAs(cur);
                    if (this.activity.cacheService.contains(remoteUri)) {
                        CacheItem cached = this.activity.cacheService.get(remoteUri);
                        if (cached.isCached()) {
                            // A cached item keeps its flag only when streaming is allowed and the
                            // track counts as new; otherwise the flag is cleared.
                            if (!(allowStreaming && Audio97358.isNewTrack(this.activity, remoteUri))) {
                                this.activity.cacheService.setCached(remoteUri, false);
                                changed = true;
                            }
                        }
                        CacheStatus status = cached.getStatus();
                        // A queued item is downloaded only when caching is allowed, the item is
                        // cacheable and its source is not local.
                        if (!allowCaching || status != CacheStatus.QUEUED) {
                            // A playing or streaming state is stopped on any item that is not the
                            // current one of the playing playlist.
                            if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!isPlayback || !isCurrent)) {
                                this.activity.cacheService.setStatus(remoteUri, CacheStatus.STOPPED);
                                changed = true;
                            }
                        } else if (item.isCacheable() && !item.getSource().isLocal()) {
                            this.activity.cacheService.requestDownload(item.getUri(), false, false);
                        }
                    }
                    // The current item's state is set from the service last, so it replaces the
                    // STOPPED status set above.
                    if (isPlayback && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(remoteUri, CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                this.activity.cacheService.setStatus(remoteUri, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setStatus(remoteUri, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            int count2 = this.activity.playlist.size();
            for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                AudioItem item2 = this.activity.playlist.get(i2);
                if (item2 != null) {
                    String what = item2.getUri();
                    if (this.activity.cacheService.contains(what)) {
                        CacheItem cached2 = this.activity.cacheService.get(what);
                        if (cached2.isCached() && !(allowStreaming && Audio97358.isNewTrack(this.activity, what))) {
                            this.activity.cacheService.setCached(what, false);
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
        // A cancelled task or a run with no change does not refresh the list.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
