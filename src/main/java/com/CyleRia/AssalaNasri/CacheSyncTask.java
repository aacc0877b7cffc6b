package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache flags and play states of the activity's playlist with the
 * audio and cache services; the activity field must be set before execute.
 */
final class CacheSyncTask extends AsyncTask {
   Audio97235 activity;

   // Brings the cache state of every playlist item in line with the player; returns whether anything changed.
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean cacheOnWifi = PreferenceFlags.isCacheOnWifi();
         boolean streamingAllowed = PreferenceFlags.isStreamingAllowed();
         if(this.activity.audioService != null) {
            boolean isCurrentPlaylist = this.activity.playlist.contains(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.none();
            }

            int size = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  boolean isCurrentItem = item.matches(currentItem);
                  if(this.activity.audioCacheService.contains(key)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                     // Clears the downloaded flag unless caching on wifi is enabled and this key
                     // is the one playing.
                     if(cacheItem.isDownloaded() && (!cacheOnWifi || !Audio97235.isPlayingItem(this.activity, key))) {
                        this.activity.audioCacheService.setDownloaded(key, false);
                        changed = true;
                     }

                     CacheItemState state = cacheItem.getState();
                     // A queued item starts downloading only when streaming is allowed and its
                     // download has not finished.
                     if(streamingAllowed && state == CacheItemState.QUEUED) {
                        if(item.isDownloadable() && !item.getDownload().isFinished()) {
                           this.activity.audioCacheService.download(item.getKey(), false, false);
                        }
                     } else if((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                        this.activity.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs after the reset above, so the current item's state is rewritten from the
                  // live player state each pass.
                  if(isCurrentPlaylist && isCurrentItem) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(key, CacheItemState.PAUSED);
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
                  String key = item.getKey();
                  if(this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!cacheOnWifi || !Audio97235.isPlayingItem(this.activity, key))) {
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
      // The adapter is refreshed only when something changed and the task was not cancelled.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
