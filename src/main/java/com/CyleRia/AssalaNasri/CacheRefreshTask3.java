/*
 * Background task that checks the cache service's entry for each playlist item against storage and
 * against what the playback service is doing. It then refreshes the list if anything changed.
 * doInBackground reads the activity's playlist, cache service and audio service and returns a
 * Boolean. onPostExecute, on the UI thread, notifies the list adapter only when that Boolean is
 * true and the task was not cancelled. Without an audio service, only the downloaded flags are
 * checked.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
    /**
     * Must be assigned before the task is executed; both callbacks dereference it without a null
     * check.
     */
    Audio97348 activity;
    @Override
    protected final void onPostExecute(final Object a_result)
    {
        final Boolean result = ((Boolean) a_result);
        // A cancelled task, or a run that changed nothing, leaves the list untouched.
        if (isCancelled() || (!result.booleanValue()))
        {
            return;
        }
        final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected final void onCancelled()
    {
    }
    
    // Syncs the cache entries of the playlist with the network and the playback state
    @Override
    protected final Object doInBackground(final Object[] a_params)
    {
        // Set by any change to a downloaded flag or a status; it alone decides whether the adapter
        // is notified.
        boolean something_changed = false;
        // With no playlist or no cache service, nothing is checked and false is returned.
        if ((this.activity.playlist != null) && (this.activity.audioCacheService != null))
        {
            // Both preferences are read once per run, so a change made during the loop takes
            // effect on the next run.
            final boolean storage = PreferenceFlags.isStorageAvailable();
            final boolean autoDownload = PreferenceFlags.isAutoDownloadEnabled();
            if (this.activity.audioService != null)
            {
                // When the service plays another playlist, in_playlist is false, so every PLAYING
                // or STREAMING entry below is set to STOPPED whatever is_current holds.
                final boolean in_playlist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem current = null;
                if (in_playlist) current = this.activity.audioService.getCurrentItem();
                else current = AudioItem.empty();
                final int size = this.activity.playlist.size();
                // isCancelled is checked before each item, so a cancel ends the loop early and
                // keeps the changes already made.
                for (int i = 0; (i < size) && (!isCancelled()); ++i)
                {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    final String filename = item.getUrl();
                    final boolean is_current = item.isSameAs(current);
                    if (this.activity.audioCacheService.contains(filename))
                    {
                        final CacheItem citem = this.activity.audioCacheService.getItem(filename);
                        if (citem.isDownloaded())
                        {
                            // A downloaded entry stays downloaded only while storage is mounted and
                            // its cached file exists; otherwise it is marked not downloaded.
                            boolean allowed = storage;
                            if (allowed) allowed = Audio97348.isCached(this.activity, filename);
                            if (!allowed)
                            {
                                this.activity.audioCacheService.setDownloaded(filename, false);
                                something_changed = true;
                            }
                        }
                        final CacheState state = citem.getState();
                        // With auto-download on, queued cacheable items that are no live stream
                        // start downloading; this does not set something_changed.
                        if ((autoDownload) && (state == CacheState.QUEUED))
                        {
                            if ((item.isCacheable()) && (!item.getSource().isLiveStream()))
                            {
                                this.activity.audioCacheService.download(item.getUrl(), false, false);
                            }
                        }
                        else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                        {
                            // Only the current item of the playlist being served may keep a
                            // playing or streaming state.
                            if ((!in_playlist) || (!is_current))
                            {
                                this.activity.audioCacheService.setStatus(filename, CacheState.STOPPED);
                                something_changed = true;
                            }
                        }
                    }
                    // Runs for the current item even when the cache has no entry for its URL.
                    // Example: the service streams item 2 of this playlist and item 0 is cached as
                    // PLAYING; item 0 becomes STOPPED, item 2 becomes STREAMING, and true is
                    // returned. While the current item plays or is paused, every run reports a
                    // change.
                    if ((in_playlist) && (is_current))
                    {
                        if (this.activity.audioService.isPlaying())
                        {
                            if (this.activity.audioService.isStreaming())
                            {
                                this.activity.audioCacheService.setStatus(filename, CacheState.STREAMING);
                                something_changed = true;
                            }
                            else
                            {
                                this.activity.audioCacheService.setStatus(filename, CacheState.PLAYING);
                                something_changed = true;
                            }
                        }
                        else if (this.activity.audioService.isPaused())
                        {
                            this.activity.audioCacheService.setStatus(filename, CacheState.PAUSED);
                            something_changed = true;
                        }
                    }
                }
            }
            else
            {
                // Without an audio service, playback states are left as they are and only the
                // downloaded flags are checked.
                final int size = this.activity.playlist.size();
                for (int i = 0; (i < size) && (!isCancelled()); ++i)
                {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    final String filename = item.getUrl();
                    if (this.activity.audioCacheService.contains(filename))
                    {
                        final CacheItem citem = this.activity.audioCacheService.getItem(filename);
                        if (citem.isDownloaded())
                        {
                            boolean allowed = storage;
                            if (allowed) allowed = Audio97348.isCached(this.activity, filename);
                            if (!allowed)
                            {
                                this.activity.audioCacheService.setDownloaded(filename, false);
                                something_changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can unbox it after the cast.
        return new Boolean(something_changed);
    }
}
