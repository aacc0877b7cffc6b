/*
 * Brings the cache entries for the owner's playlist in line with storage and playback state off
 * the UI thread, then refreshes the list if anything changed. doInBackground walks the playlist,
 * clears downloaded flags that no longer hold, starts queued downloads and sets the current
 * track's status. With no audio service, only the downloaded-flag pass runs. The returned Boolean
 * tells onPostExecute whether to call notifyDataSetChanged. owner must be set before execute,
 * because it is read without a null check.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask<Object,Object,Object> {
	Audio97353 owner;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean updated=false;
		if(owner.playlist!=null&&owner.cacheService!=null) {
			final boolean drop=PreferenceFlags.isStorageAvailable();
			final boolean download=PreferenceFlags.isAutoDownloadEnabled();
			if(owner.audioService!=null) {
				// matching says whether the service holds this same playlist; if it does not, each
				// item is compared with AudioItem.empty() instead of a current track.
				final boolean matching=owner.playlist.matches(owner.audioService.getPlaylist());
				final AudioItem currentItem;
				if(matching) {
					currentItem=owner.audioService.getCurrentItem();
				} else {
					currentItem=AudioItem.empty();
				}
				final int playlistLength=owner.playlist.size();
				// isCancelled is checked before each item, so cancelling the task stops the walk
				// early.
				for(int index=0;index<playlistLength&&!isCancelled();index++) {
					final AudioItem item=owner.playlist.getItem(index);
					if(item!=null) {
						final String key=item.getUrl();
						final boolean matches=item.isSameAs(currentItem);
						if(owner.cacheService.contains(key)) {
							final CacheItem cacheItem=owner.cacheService.getItem(key);
							// With storage mounted, an entry whose cached file exists keeps its
							// downloaded flag; every other cached entry is cleared.
							if(cacheItem.isDownloaded()&&!(drop&&owner.isCachedLocally(key))) {
								owner.cacheService.setDownloaded(key,false);
								updated=true;
							}
							final CacheState itemStatus=cacheItem.getState();
							// Only queued cacheable tracks that are no live stream are started, and
							// only when auto-download is on.
							if(download&&itemStatus==CacheState.QUEUED) {
								if(item.isCacheable()) {
									final PlayerType fileInfo=item.getSource();
									if(!fileInfo.isLiveStream()) {
										owner.cacheService.download(item.getUrl(),false,false);
									}
								}
							} else {
								// This branch is reached when auto-download is off or the entry is
								// not queued. A PLAYING or STREAMING entry becomes STOPPED unless
								// it is the current track of this playlist.
								if(itemStatus==CacheState.PLAYING||itemStatus==CacheState.STREAMING) {
									if(!matching||!matches) {
										owner.cacheService.setStatus(key,CacheState.STOPPED);
										updated=true;
									}
								}
							}
						}
						// This step runs even when the cache has no entry for the key. Example: a
						// service playing a stream gives STREAMING, playing a file gives PLAYING,
						// and paused gives PAUSED; otherwise nothing is set.
						if(matching&&matches) {
							if(owner.audioService.isPlaying()) {
								if(owner.audioService.isStreaming()) {
									owner.cacheService.setStatus(key,CacheState.STREAMING);
									updated=true;
								} else {
									owner.cacheService.setStatus(key,CacheState.PLAYING);
									updated=true;
								}
							} else if(owner.audioService.isPaused()) {
								owner.cacheService.setStatus(key,CacheState.PAUSED);
								updated=true;
							}
						}
					}
				}
			} else {
				// Without an audio service there is no current track, so only the downloaded flags
				// are checked.
				final int playlistLength=owner.playlist.size();
				for(int index=0;index<playlistLength&&!isCancelled();index++) {
					final AudioItem item=owner.playlist.getItem(index);
					if(item!=null) {
						final String key=item.getUrl();
						if(owner.cacheService.contains(key)) {
							final CacheItem cacheItem=owner.cacheService.getItem(key);
							if(cacheItem.isDownloaded()&&!(drop&&owner.isCachedLocally(key))) {
								owner.cacheService.setDownloaded(key,false);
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
		// A cancelled task skips the list refresh even if entries changed.
		if(!isCancelled()&&updated) {
			final BaseAdapter baseAdapter=(BaseAdapter) owner.getListAdapter();
			if(baseAdapter!=null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
