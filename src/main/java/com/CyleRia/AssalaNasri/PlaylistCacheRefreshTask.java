package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTask extends AsyncTask
{
    /**
     * Owning list activity; must be set before execute, as doInBackground dereferences it without
     * a null check.
     */
    Audio97351 activity;
    @Override
    protected final void onPostExecute(final Object a_changed)
    {
        // Refreshes the adapter only when the task finished uncancelled and a cache entry changed.
        if ((!isCancelled()) &&
            ((Boolean) a_changed).booleanValue())
        {
            final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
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
        // Set whenever a cache entry's availability or state is rewritten; drives the refresh in
        // onPostExecute.
        boolean something_changed = false;
        if ((this.activity.playlist != null) && (this.activity.cacheService != null))
        {
            final boolean network = PreferenceFlags.isStorageAvailable();
            final boolean metered = PreferenceFlags.isAutoDownloadEnabled();
            if (this.activity.audioService != null)
            {
                // Playback state is only mirrored into the cache when the service is playing this
                // same playlist.
                final boolean in_playlist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem current = null;
                if (in_playlist) current = this.activity.audioService.getCurrentItem();
                else current = AudioItem.empty();
                final int size = this.activity.playlist.size();
                // Checks cancellation each iteration so a cancelled task stops partway through the
                // list.
                for (int i = 0; (i < size) && (!isCancelled()); ++i)
                {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    final String filename = item.getUrl();
                    final boolean is_current = item.isSameAs(current);
                    if (this.activity.cacheService.contains(filename))
                    {
                        final CacheItem citem = this.activity.cacheService.getItem(filename);
                        if (citem.isDownloaded())
                        {
                            // A downloaded entry stays downloaded only while storage is available
                            // and the cached file exists; otherwise it is marked not downloaded.
                            boolean allowed = network;
                            if (allowed) allowed = this.activity.isCached(filename);
                            if (!allowed)
                            {
                                this.activity.cacheService.setDownloaded(filename, false);
                                something_changed = true;
                            }
                        }
                        final CacheState state = citem.getState();
                        // With auto-download on, queued downloads of cacheable, non-live items
                        // are handed to download again; this does not set something_changed.
                        if ((metered) && (state == CacheState.QUEUED))
                        {
                            if ((item.isCacheable()) && (!item.getSource().isLiveStream()))
                            {
                                this.activity.cacheService.download(item.getUrl(), false, false);
                            }
                        }
                        else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                        {
                            // A row still marked playing or streaming that is no longer the
                            // current item is reset to STOPPED.
                            if ((!in_playlist) || (!is_current))
                            {
                                this.activity.cacheService.setStatus(filename, CacheState.STOPPED);
                                something_changed = true;
                            }
                        }
                    }
                    // Runs even for files the cache does not contain, so the current track's state
                    // is written on every pass.
                    if ((in_playlist) && (is_current))
                    {
                        if (this.activity.audioService.isPlaying())
                        {
                            if (this.activity.audioService.isStreaming())
                            {
                                this.activity.cacheService.setStatus(filename, CacheState.STREAMING);
                                something_changed = true;
                            }
                            else
                            {
                                this.activity.cacheService.setStatus(filename, CacheState.PLAYING);
                                something_changed = true;
                            }
                        }
                        else if (this.activity.audioService.isPaused())
                        {
                            this.activity.cacheService.setStatus(filename, CacheState.PAUSED);
                            something_changed = true;
                        }
                    }
                }
            }
            else
            {
                // Without the audio service only availability is refreshed; playback states are
                // left as they are.
                final int size = this.activity.playlist.size();
                for (int i = 0; (i < size) && (!isCancelled()); ++i)
                {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) continue;
                    final String filename = item.getUrl();
                    if (this.activity.cacheService.contains(filename))
                    {
                        final CacheItem citem = this.activity.cacheService.getItem(filename);
                        if (citem.isDownloaded())
                        {
                            boolean allowed = network;
                            if (allowed) allowed = this.activity.isCached(filename);
                            if (!allowed)
                            {
                                this.activity.cacheService.setDownloaded(filename, false);
                                something_changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(something_changed);
    }
}
