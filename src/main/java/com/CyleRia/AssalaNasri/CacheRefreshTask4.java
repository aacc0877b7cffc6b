package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache service's per-track flags and status in line with what the player is doing,
 * then refreshes the list.
 */
final class CacheRefreshTask4 extends AsyncTask<Object,Object,Object> {
	Audio97353 owner;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean updated=false;
		// Returns false without change when the playlist or the cache service is not ready.
		if(owner.playlist!=null&&owner.audioCacheService!=null) {
			final boolean drop=PreferenceFlags.isAutoCache();
			final boolean download=PreferenceFlags.isAutoDownload();
			if(owner.audioService!=null) {
				// A track only counts as current when the service plays this same playlist;
				// otherwise an empty item is used so no track can match.
				final boolean matching=owner.playlist.isSameAs(owner.audioService.getPlaylist());
				final AudioItem currentItem;
				if(matching) {
					currentItem=owner.audioService.getCurrentItem();
				} else {
					currentItem=AudioItem.createEmpty();
				}
				final int playlistLength=owner.playlist.size();
				// Checks isCancelled on each pass so a cancelled refresh stops partway through.
				for(int index=0;index<playlistLength&&!isCancelled();index++) {
					final AudioItem item=owner.playlist.getItem(index);
					if(item!=null) {
						final String key=item.getKey();
						final boolean matches=item.isSameTrack(currentItem);
						if(owner.audioCacheService.contains(key)) {
							final CacheItem cacheItem=owner.audioCacheService.getItem(key);
							// With auto-cache on, the track now playing keeps its downloaded flag;
							// every other cached entry is cleared.
							if(cacheItem.isCached()&&!(drop&&owner.isPlaying(key))) {
								owner.audioCacheService.setDownloaded(key,false);
								updated=true;
							}
							final CacheState itemStatus=cacheItem.getStatus();
							// Only queued streamable tracks whose file is missing are started, and
							// only when auto-download is on.
							if(download&&itemStatus==CacheState.QUEUED) {
								if(item.isStreamable()) {
									final FileInfo fileInfo=item.getFileInfo();
									if(!fileInfo.exists()) {
										owner.audioCacheService.download(item.getKey(),false,false);
									}
								}
							} else {
								// A PLAYING or STREAMING status left on a track that is not the
								// current one is reset to STOPPED.
								if(itemStatus==CacheState.PLAYING||itemStatus==CacheState.STREAMING) {
									if(!matching||!matches) {
										owner.audioCacheService.setStatus(key,CacheState.STOPPED);
										updated=true;
									}
								}
							}
						}
						// Runs after the reset above, so the current track ends with the live
						// state even if it was just set to STOPPED.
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
				// With no player service bound, only the downloaded flags are reconciled and
				// statuses stay as they are.
				final int playlistLength=owner.playlist.size();
				for(int index=0;index<playlistLength&&!isCancelled();index++) {
					final AudioItem item=owner.playlist.getItem(index);
					if(item!=null) {
						final String key=item.getKey();
						if(owner.audioCacheService.contains(key)) {
							final CacheItem cacheItem=owner.audioCacheService.getItem(key);
							if(cacheItem.isCached()&&!(drop&&owner.isPlaying(key))) {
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
		// Skips the redraw when cancelled or nothing changed, so the list is not rebuilt for no
		// reason.
		if(!isCancelled()&&updated) {
			final BaseAdapter baseAdapter=(BaseAdapter) owner.getListAdapter();
			if(baseAdapter!=null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
