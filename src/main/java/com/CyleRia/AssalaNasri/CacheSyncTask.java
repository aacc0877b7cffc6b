/*
 * Reconciles the cache service's per-item records with the activity's playlist and with the audio
 * service's playback, then refreshes the list adapter if any record changed. The activity field
 * must be set before execute, because doInBackground reads it at once. With no playlist or no
 * cache service it reports no change, and without an audio service only the downloaded flags are
 * checked.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
   /**
    * Assigned by whoever creates the task; this class never sets it.
    */
   Audio97235 activity;

   // Brings the cache state of every playlist item in line with the player; returns whether anything changed.
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean cacheOnWifi = PreferenceFlags.isStorageAvailable();
         boolean streamingAllowed = PreferenceFlags.isAutoDownloadEnabled();
         if(this.activity.audioService != null) {
            // The service's current item only counts when the activity shows the playlist the
            // service is playing; otherwise comparisons are made against AudioItem.empty().
            boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int size = this.activity.playlist.size();
            changed = false;

            // Cancellation ends the loop early; items already updated keep their new state.
            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUrl();
                  boolean isCurrentItem = item.isSameAs(currentItem);
                  if(this.activity.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                     // The downloaded flag is cleared when the cacheOnWifi preference is off or
                     // activity.isCached(key) is false; for example, the flag on and isCached true
                     // keeps it.
                     if(cacheItem.isDownloaded() && (!cacheOnWifi || !this.activity.isCached(key))) {
                        this.activity.audioCacheService.setDownloaded(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A QUEUED item starts downloading only if streaming is allowed, the item is
                     // cacheable and its source is not a live stream; this branch never sets
                     // changed.
                     if(streamingAllowed && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getSource().isLiveStream()) {
                           this.activity.audioCacheService.download(item.getUrl(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's status follows the service even without a cache record;
                  // neither playing nor paused leaves it as is. Because changed is set each time,
                  // a playing or paused current item always makes the task report a change.
                  if(isCurrentPlaylist && isCurrentItem) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            int size = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUrl();
                  if(this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!cacheOnWifi || !this.activity.isCached(key))) {
                     this.activity.audioCacheService.setDownloaded(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.audioCacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // A cancelled task or a false result leaves the list untouched.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
