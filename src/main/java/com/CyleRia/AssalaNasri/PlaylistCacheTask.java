/*
 * Walks the activity's playlist on a background thread and brings each item's cache entry in line
 * with playback. It clears download flags, starts queued auto-downloads, resets stale playing or
 * streaming marks to STOPPED and tags the current track as playing, streaming or paused. The
 * activity field must be set before execute. doInBackground returns whether anything was written,
 * and onPostExecute then refreshes the list adapter unless the task was cancelled. With no audio
 * service, only the download-flag pass runs.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Update cache state for all items in current playlist
@SuppressWarnings("all")
final class PlaylistCacheTask extends AsyncTask
{
    /**
     * Not assigned in this class. Callers set it before execute, since doInBackground and
     * onPostExecute dereference it without a null check.
     */
    PlayerActivity activity;
    
    /**
     * AsyncTask calls this instead of onPostExecute after a cancel; it is empty, so a cancelled
     * run never refreshes the adapter.
     */
    @Override
    protected final void onCancelled()
    {
    }
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set to true by every cache write below; it tells onPostExecute whether the list needs a
        // refresh.
        boolean updated;
        updated = false;
        
        // Both the playlist and the cache service are required; otherwise the task returns false
        // and writes nothing.
        if (activity.playlist != null && activity.cacheService != null)
        {
            boolean cleanupEnabled;
            boolean autoDownload;
            // Both flags are read once, so a change during the scan applies only to the next run.
            cleanupEnabled = PreferenceFlags.isStorageAvailable();
            autoDownload = PreferenceFlags.isAutoDownloadEnabled();
            
            // Determine currently playing track
            if (activity.audioService != null)
            {
                boolean isCurrent;
                boolean isCurrentTrack;
                AudioItem currentItem;
                // True when the service is playing this same playlist; only then is the service's
                // current item used for per-track status.
                isCurrent = activity.playlist.matches(activity.audioService.getPlaylist());
                currentItem = null;
                
                if (isCurrent)
                {
                    currentItem = activity.audioService.getCurrentItem();
                }
                else
                {
                    // Placeholder when another playlist is playing. Because isCurrent is false,
                    // the checks below that need both flags fail whatever isSameAs returns.
                    currentItem = AudioItem.empty();
                }
                
                int i;
                int playlistSize;
                playlistSize = activity.playlist.size();
                i = 0;
                
                // Cancellation is checked before each item, so a cancel stops the scan between
                // items.
                for (; !isCancelled() && i < playlistSize; ++i)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    
                    if (item != null)
                    {
                        String cacheKey;
                        // The item's URL is the cache key for every lookup and update below.
                        cacheKey = item.getUrl();
                        isCurrentTrack = item.isSameAs(currentItem);
                        
                        if (activity.cacheService.contains(cacheKey))
                        {
                            CacheItem cacheItem;
                            cacheItem = activity.cacheService.getItem(cacheKey);
                            
                            // Clear the download flag unless cleanup protects the item
                            boolean shouldRemove;
                            boolean isProtected;
                            // Example: a downloaded item that is protected, with storage
                            // available, keeps its flag. With the storage flag off, a downloaded
                            // item is cleared whether protected or not.
                            shouldRemove = cacheItem.isDownloaded();
                            isProtected = false;
                            
                            if (shouldRemove && cleanupEnabled)
                            {
                                isProtected = activity.isItemProtected(cacheKey);
                                shouldRemove = !isProtected;
                            }
                            
                            if (shouldRemove)
                            {
                                activity.cacheService.setDownloaded(cacheKey, false);
                                updated = true;
                            }
                            
                            // Update status based on playback
                            CacheState status;
                            status = cacheItem.getState();
                            
                            // With auto-download on, a QUEUED entry starts a download only if the
                            // item is cacheable and its source is not a live stream.
                            if (autoDownload && status == CacheState.QUEUED)
                            {
                                // Auto-download enabled
                                if (item.isCacheable() && !item.getSource().isLiveStream())
                                {
                                    activity.cacheService.download(item.getUrl(), false, false);
                                }
                            }
                            else if (status == CacheState.PLAYING || status == CacheState.STREAMING)
                            {
                                // A playing or streaming mark is reset to STOPPED unless the entry
                                // is the current track of the playlist the service is playing.
                                if (!isCurrent || !isCurrentTrack)
                                {
                                    activity.cacheService.setStatus(cacheKey, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        
                        // Update playback status
                        if (isCurrent && isCurrentTrack)
                        {
                            boolean isPlaying;
                            isPlaying = activity.audioService.isPlaying();
                            
                            if (isPlaying)
                            {
                                boolean isLive;
                                isLive = activity.audioService.isStreaming();
                                
                                // Streaming playback is recorded as STREAMING and other playback
                                // as PLAYING. A paused service gives PAUSED, and any other state
                                // leaves the status untouched.
                                if (isLive)
                                {
                                    activity.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    updated = true;
                                }
                                else
                                {
                                    activity.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    updated = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(cacheKey, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // No playback status is known without an audio service, so only the download-flag
                // pass runs, using the same protection rule as above.
                int j;
                int playlistSize2;
                playlistSize2 = activity.playlist.size();
                j = 0;
                
                for (; !isCancelled() && j < playlistSize2; ++j)
                {
                    AudioItem item2 = activity.playlist.getItem(j);
                    
                    if (item2 != null)
                    {
                        String cacheKey2;
                        cacheKey2 = item2.getUrl();
                        
                        if (activity.cacheService.contains(cacheKey2))
                        {
                            CacheItem cacheItem2;
                            cacheItem2 = activity.cacheService.getItem(cacheKey2);
                            
                            boolean shouldRemove2;
                            boolean isProtected2;
                            shouldRemove2 = cacheItem2.isDownloaded();
                            isProtected2 = false;
                            
                            if (shouldRemove2 && cleanupEnabled)
                            {
                                isProtected2 = activity.isItemProtected(cacheKey2);
                                shouldRemove2 = !isProtected2;
                            }
                            
                            if (shouldRemove2)
                            {
                                activity.cacheService.setDownloaded(cacheKey2, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (activity.playlist != null)
            {
                AudioCacheService cache;
                cache = activity.cacheService;
            }
        }
        
        // Boxed so it can pass through AsyncTask's Object-typed result to onPostExecute.
        return new Boolean(updated);
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        boolean modified;
        modified = ((Boolean)result).booleanValue();
        
        // A cancelled task leaves the list as it is, even if entries were changed.
        if (!isCancelled())
        {
            if (modified)
            {
                BaseAdapter adapter;
                // The adapter must be a BaseAdapter or this cast throws; a null adapter is
                // skipped.
                adapter = (BaseAdapter)activity.getListAdapter();
                
                if (adapter != null)
                {
                    // Tells the list to rebind its rows after cache entries were written.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
