/*
 * Works off the UI thread to update audioCacheService entries for each track in the owner's
 * playlist, then redraws the list when some entry changed. It drops downloaded flags that no
 * longer hold, starts queued downloads when auto-download is on, and marks the service's current
 * track as playing, streaming or paused. Without a bound audio service, only the downloaded-flag
 * pass runs. doInBackground returns a Boolean that onPostExecute reads, and owner has to be
 * assigned before execute.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskB extends AsyncTask<Object,Object,Object> {
	Audio97354 owner;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean updated=false;
		if(owner.playlist!=null&&owner.audioCacheService!=null) {
			final boolean drop=PreferenceFlags.isStorageAvailable();
			final boolean download=PreferenceFlags.isAutoDownloadEnabled();
			if(owner.audioService!=null) {
				// When the service holds a different playlist, items are compared with
				// AudioItem.empty(), so no status is copied from the service's current track.
				final boolean matching=owner.playlist.matches(owner.audioService.getPlaylist());
				final AudioItem currentItem;
				if(matching) {
					currentItem=owner.audioService.getCurrentItem();
				} else {
					currentItem=AudioItem.empty();
				}
				final int playlistLength=owner.playlist.size();
				// The loop tests isCancelled before each item and stops as soon as the task is
				// cancelled.
				for(int index=0;index<playlistLength&&!isCancelled();index++) {
					final AudioItem item=owner.playlist.getItem(index);
					if(item!=null) {
						final String key=item.getUrl();
						final boolean matches=item.isSameAs(currentItem);
						if(owner.audioCacheService.contains(key)) {
							final CacheItem cacheItem=owner.audioCacheService.getItem(key);
							// With storage mounted, an entry whose cached file exists keeps its
							// downloaded flag.
							if(cacheItem.isDownloaded()&&!(drop&&owner.isCachedLocally(key))) {
								owner.audioCacheService.setDownloaded(key,false);
								updated=true;
							}
							final CacheState itemStatus=cacheItem.getState();
							// Only queued cacheable tracks that are no live stream are downloaded,
							// and only with auto-download on.
							if(download&&itemStatus==CacheState.QUEUED) {
								if(item.isCacheable()) {
									final PlayerType fileInfo=item.getSource();
									if(!fileInfo.isLiveStream()) {
										owner.audioCacheService.download(item.getUrl(),false,false);
									}
								}
							} else {
								// Runs when auto-download is off or the entry is not QUEUED. A
								// PLAYING or STREAMING entry is set to STOPPED unless it is the
								// current track of a matching playlist.
								if(itemStatus==CacheState.PLAYING||itemStatus==CacheState.STREAMING) {
									if(!matching||!matches) {
										owner.audioCacheService.setStatus(key,CacheState.STOPPED);
										updated=true;
									}
								}
							}
						}
						// This runs whether or not the cache contains the key. Example: the
						// service is playing and streaming, so the status is STREAMING; it is
						// paused, so PAUSED; it is stopped, so nothing is set.
						if(matching&&matches) {
							if(owner.audioService.isPlaying()) {
								if(owner.audioService.isStreaming()) {
									owner.audioCacheService.setStatus(key,CacheState.STREAMING);
									updated=true;
								} else {
									owner.audioCacheService.setStatus(key,CacheState.PLAYING);
									updated=true;
								}
							} else if(owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(key,CacheState.PAUSED);
								updated=true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only stale downloaded flags are reset.
				final int playlistLength=owner.playlist.size();
				for(int index=0;index<playlistLength&&!isCancelled();index++) {
					final AudioItem item=owner.playlist.getItem(index);
					if(item!=null) {
						final String key=item.getUrl();
						if(owner.audioCacheService.contains(key)) {
							final CacheItem cacheItem=owner.audioCacheService.getItem(key);
							if(cacheItem.isDownloaded()&&!(drop&&owner.isCachedLocally(key))) {
								owner.audioCacheService.setDownloaded(key,false);
								updated=true;
							}
						}
					}
				}
			}
		}
		return new Boolean(updated);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean updated=(Boolean) result;
		// Cancellation suppresses the redraw even if some entries were updated.
		if(!isCancelled()&&updated) {
			final BaseAdapter baseAdapter=(BaseAdapter) owner.getListAdapter();
			if(baseAdapter!=null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
