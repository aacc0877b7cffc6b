package com.CyleRia.AssalaNasri;

import android.widget.BaseAdapter;

/**
 * Background task to keep the playlist and cache in sync.
 */
final class Audio97236CacheSyncTask
  extends android.os.AsyncTask<Object, Integer, Boolean>
{
  /**
   * Must be set before execute(); doInBackground reads it without a null check.
   */
  Audio97236 owner;

  /** @noinspection AccessingNonPublicFieldOfAnotherObject*/
  protected final Boolean doInBackground(Object... data)
  {
    // Becomes true when any cache entry's download or status flag is written, which triggers a
    // list refresh.
    boolean changed = false;

    // Nothing without a playlist and a cache service
    if ((owner.playlist != null) && (owner.cacheService != null))
    {
      // Read once per run, so a connectivity change during the loop is noticed only on the next
      // run.
      final boolean wifiAvailable = PreferenceFlags.isStorageAvailable();
      final boolean mobileAvailable = PreferenceFlags.isAutoDownloadEnabled();
      if (owner.audioService != null)
      {
        // The audio service is present.
        boolean playlistingPlaylist = owner.playlist.matches(owner.audioService.getPlaylist());
        // The current item only matters when the service holds the
        // same playlist.
        AudioItem currentItem = (playlistingPlaylist)
            ? owner.audioService.getCurrentItem()
            : AudioItem.empty();
        // Adjust the cache status for every item on the playlist.
        int playlistSize = owner.playlist.size();
        // The loop checks isCancelled() on every item so a cancelled sync stops partway through.
        for (int itemIndex = 0; (itemIndex < playlistSize) &&
            !isCancelled(); ++itemIndex)
        {
          AudioItem item = owner.playlist.getItem(itemIndex);
          if (item != null)
          {
            String id = item.getUrl();
            boolean playlistingCurrentItem = item.isSameAs(currentItem);
            if (owner.cacheService.contains(id))
            {
              CacheItem cacheItem = owner.cacheService.getItem(id);
              // A persistent entry loses its downloaded mark when wifi is unavailable or the item
              // is no longer kept in cache.
              if (cacheItem.isDownloaded()
                  && (!wifiAvailable || !owner.isCached(id)))
              {
                // Persistent item that should no longer be kept.
                owner.cacheService.setDownloaded(id, false);
                changed = true;
              }
              CacheState cacheStatus = cacheItem.getState();
              // Queued entries start downloading only with mobile data available; local sources
              // are never downloaded.
              if (mobileAvailable && (cacheStatus == CacheState.QUEUED))
              {
                // Start downloading queued items that are not local.
                if (item.isCacheable() && !item.getSource().isLiveStream())
                  owner.cacheService.download(item.getUrl(), false, false);
              }
              else if (((cacheStatus == CacheState.PLAYING) || 
                  (cacheStatus == CacheState.STREAMING)) && 
                  (!playlistingPlaylist || !playlistingCurrentItem))
              {
                // Marked as playing but not the current item of the
                // service's playlist: set it to "stopped".
                owner.cacheService.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }
            // Runs even when the item has no cache entry, so the current item always gets the
            // service's state.
            if (playlistingPlaylist && playlistingCurrentItem)
            {
              // Mirror the service's playback state for the current item.
              if (owner.audioService.isPlaying())
              {
                // Streaming is checked first because a streaming item also reports isPlaying().
                if (owner.audioService.isStreaming())
                {
                  owner.cacheService.setStatus(id, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  owner.cacheService.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (owner.audioService.isPaused())
              {
                owner.cacheService.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // No audio service is bound.
        int playlistSize = owner.playlist.size();
        // Without an audio service, only persistence is adjusted; playback states are left
        // untouched.
        for (int itemIndex = 0; (itemIndex < playlistSize)
            && !isCancelled(); ++itemIndex)
        {
          AudioItem item = owner.playlist.getItem(itemIndex);
          if (item != null)
          {
            String id = item.getUrl();
            if (owner.cacheService.contains(id))
            {
              CacheItem cacheItem = owner.cacheService.getItem(id);
              if (cacheItem.isDownloaded()
                  && (!wifiAvailable || !owner.isCached(id)))
              {
                owner.cacheService.setDownloaded(id, false);
                changed = true;
              }
            }
          }
        }
      }
    }

    // Returned to onPostExecute, which refreshes the list only when this is true.
    return (changed);
  }

  protected final void onPostExecute(Boolean result)
  {
    Boolean changedResult = result;
    // Refresh the list display if any cache state changed.
    if (!isCancelled() && changedResult)
    {
      BaseAdapter listAdapter =
          (BaseAdapter)owner.getListAdapter();
      if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }
  }

  protected final void onCancelled()
  {
  }
}
