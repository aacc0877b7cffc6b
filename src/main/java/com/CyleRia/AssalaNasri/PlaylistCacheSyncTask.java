/*
 * Walks the activity's playlist on a background thread and brings each item's entry in the cache
 * service in line with storage and playback. Downloaded marks are cleared when the file can't be
 * confirmed, queued items may be downloaded, stale playing entries are stopped, and the current
 * track gets its live state. With no audio service, only the downloaded marks are checked. The
 * boolean result tells onPostExecute whether to refresh the list adapter.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// PlaylistCacheSyncTask
// Background thread: syncs playlist items with the audio cache.
// Notifies the list adapter on the UI thread when cache states changed.

final class PlaylistCacheSyncTask extends AsyncTask {
    /**
     * The caller must set this before execute: there is no constructor and doInBackground
     * dereferences it at once, so a null value throws NullPointerException.
     */
    Audio97364 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean cacheChanged = false;

        // Without a playlist or cache service both loops are skipped and false is returned, so no
        // adapter refresh follows.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both flags are read once per run, so a preference change during the loop is not seen
            // until the next run.
            boolean removeUnpinned = PreferenceFlags.isStorageAvailable();
            boolean unpinWifi = PreferenceFlags.isAutoDownloadEnabled();

            if (activity.audioService != null) {
                Playlist curPlaylist = activity.audioService.getPlaylist();
                boolean curMatches = activity.playlist.matches(curPlaylist);
                // When the service plays another playlist, curMatches is false, so the
                // current-track branch below is skipped for every item whatever isSameAs returns.
                AudioItem curTrack = curMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // The size is read once and items are fetched by index; null items are skipped.
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked only between items, so the current item finishes
                    // first; onPostExecute then skips the refresh.
                    if (isCancelled()) break;

                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String fileName = item.getUrl();
                    boolean itemIsCurrent = item.isSameAs(curTrack);

                    // Items with no cache entry skip these updates but can still receive the
                    // current-track state below.
                    if (activity.audioCacheService.contains(fileName)) {
                        CacheItem cached = activity.audioCacheService.getItem(fileName);

                        if (cached.isDownloaded()) {
                            // A downloaded mark is cleared unless storage is available and the
                            // activity still finds the cached file.
                            if (!(removeUnpinned && com.CyleRia.AssalaNasri.Audio97364.isCached(activity, fileName))) {
                                activity.audioCacheService.setDownloaded(fileName,
                                        false);
                                cacheChanged = true;
                            }
                        }

                        CacheState state = cached.getState();

                        // With auto download set, a QUEUED cacheable item that is no live stream
                        // is downloaded; this branch never sets cacheChanged.
                        if (unpinWifi && state == CacheState.QUEUED) {
                            boolean isUrl = item.isCacheable();
                            if (isUrl) {
                                boolean isPinned = item.getSource().isLiveStream();
                                if (!isPinned) {
                                    activity.audioCacheService
                                            .download(item.getUrl(),
                                                    false,
                                                    false);
                                }
                            }
                        }
                        // Stop stale playing/streaming items
                        else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: an entry left PLAYING from an earlier track, while the
                            // service now plays another item, is set to STOPPED.
                            if (!curMatches || !itemIsCurrent) {
                                activity.audioCacheService.setStatus(fileName,
                                        CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                    }

                    // Match current track with correct PLAYING/STREAMING/PAUSED state
                    if (curMatches && itemIsCurrent) {
                        // Playing outranks paused, and isStreaming picks STREAMING over PLAYING.
                        // Each pass sets cacheChanged here while the current track plays or
                        // pauses, even if its status was already that value. A service neither
                        // playing nor paused leaves the status alone.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(fileName,
                                        CacheState.STREAMING);
                                cacheChanged = true;
                            } else {
                                activity.audioCacheService.setStatus(fileName,
                                        CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(fileName,
                                    CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            } else {
                // No audio service — only update the downloaded marks
                int count = activity.playlist.size();
                // Runs the same downloaded-mark check as the first loop, with no playback state
                // involved.
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) break;

                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;

                    String fileName = item.getUrl();
                    if (activity.audioCacheService.contains(fileName)) {
                        CacheItem cached = activity.audioCacheService.getItem(fileName);
                        if (cached.isDownloaded()) {
                            if (!(removeUnpinned && com.CyleRia.AssalaNasri.Audio97364.isCached(activity, fileName))) {
                                activity.audioCacheService.setDownloaded(fileName,
                                        false);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // The result is boxed because the task is used as a raw AsyncTask with Object results;
        // onPostExecute unboxes it.
        return new Boolean(cacheChanged);
    }

    /**
     * Left empty, so a cancelled task does no further work and the adapter is not refreshed.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean) result;
        // This runs on the UI thread. The adapter must be a BaseAdapter or the cast throws, and
        // the refresh happens only when something changed and the task was not cancelled.
        if (!isCancelled() && cacheChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
