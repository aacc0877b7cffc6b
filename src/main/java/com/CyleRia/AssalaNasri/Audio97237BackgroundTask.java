/*
 * Runs one pass over the owner's playlist off the UI thread and brings each track's cache record
 * into line with the player. Stale downloaded flags are cleared, queued downloads are started, and
 * records still marked playing or streaming for a track that is no longer current are stopped. The
 * current track's record gets the player's live state. doInBackground() reports whether any record
 * changed, and onPostExecute() then redraws the owner's list unless the task was cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache states of the screen's tracks in line with the audio and
 * cache services; the list is redrawn when anything changed.
 */
final class Audio97237BackgroundTask
  extends AsyncTask
{
  private final Audio97237 owner;

  Audio97237BackgroundTask(final Audio97237 owner)
  {
    this.owner = owner;
  }

  protected final Object doInBackground(final Object[] params)
  {
    boolean changed = false;
    // Without a playlist or a bound cache service nothing can be reconciled, so the result is
    // FALSE and no redraw follows.
    if (owner.playlist == null || owner.cacheService == null)
      return Boolean.FALSE;
    final boolean cacheOnWifi = PreferenceFlags.isStorageAvailable();
    final boolean streamingAllowed = PreferenceFlags.isAutoDownloadEnabled();
    final AudioService service = owner.audioService;
    final boolean isCurrentPlaylist = service != null && owner.playlist.matches(service.getPlaylist());
    final AudioItem currentItem = isCurrentPlaylist ? service.getCurrentItem() : AudioItem.empty();
    final int size = owner.playlist.size();
    // Cancellation is checked before each item, so a cancelled pass stops early, and records
    // already changed stay changed.
    for (int i = 0; i < size && !isCancelled(); ++i)
    {
      final AudioItem item = owner.playlist.getItem(i);
      if (item == null)
        continue;
      final String key = item.getUrl();
      final boolean isCurrentItem = item.isSameAs(currentItem);
      if (owner.cacheService.contains(key))
      {
        final CacheItem cacheItem = owner.cacheService.getItem(key);
        // The downloaded flag stays only on the cached file that plays while caching on wifi.
        if (cacheItem.isDownloaded() && !(cacheOnWifi && owner.isCached(key)))
        {
          owner.cacheService.setDownloaded(key, false);
          changed = true;
        }
        if (service == null)
          continue;
        final CacheState state = cacheItem.getState();
        if (streamingAllowed && state == CacheState.QUEUED)
        {
          // Starting a download does not set changed, so a pass that only starts downloads asks
          // for no redraw.
          if (item.isCacheable() && !item.getSource().isLiveStream())
            owner.cacheService.download(key, false, false);
        }
        else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
        {
          // Example: the service has moved to another playlist, so a record left in STREAMING for
          // this list is set to STOPPED.
          owner.cacheService.setStatus(key, CacheState.STOPPED);
          changed = true;
        }
      }
      // The current track's state is written from the player on every pass.
      if (isCurrentPlaylist && isCurrentItem)
      {
        if (service.isPlaying())
        {
          owner.cacheService.setStatus(key, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
          changed = true;
        }
        else if (service.isPaused())
        {
          owner.cacheService.setStatus(key, CacheState.PAUSED);
          changed = true;
        }
      }
    }
    return Boolean.valueOf(changed);
  }

  protected final void onPostExecute(final Object result)
  {
    if (!isCancelled() && ((Boolean)result).booleanValue())
    {
      final BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
