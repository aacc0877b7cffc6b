package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Checks the tracks in the playlist and refreshes their cache states
 * to match the download preference and the current playback.
 */
final class PlaylistCacheRefreshTask2 extends AsyncTask
{
    /** Outer Audio instance. */
    Audio97361 audio;

    /**
     * Performs background task of checking cache states.
     *
     * @param params Unused.
     *
     * @return Boolean(true) if adapter needs refresh, otherwise Boolean(false).
     */
    @Override
    protected final Object doInBackground(final Object[] params)
    {
        // Set whenever any cache state changes, so the UI thread refreshes the list once at the
        // end rather than once per item.
        boolean refreshNeeded = false;

        //only run if playlist and cache service available
        if (audio.playlist != null && audio.audioCacheService != null)
        {
            // Preferences are read once per run, so every item is judged against the same
            // settings.
            final boolean getUnmeteredOnly = PreferenceFlags.isStorageAvailable();
            final boolean getAny = PreferenceFlags.isAutoDownloadEnabled();

            if (audio.audioService != null)
            {
                //check whether the service plays this playlist
                final boolean playing = audio.playlist.matches(
                    audio.audioService.getPlaylist()
                );
                // When another playlist is playing, a placeholder item is used instead of null, so
                // isSameTrack can be called on every item.
                final AudioItem current = (playing)? (
                    audio.audioService.getCurrentItem()
                ) : (AudioItem.empty());

                //check (all) cached items in playlist
                final int size = audio.playlist.size();

                // Cancellation is checked per item, so a cancelled run stops partway through the
                // list.
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        final String url = item.getUrl();
                        final boolean self = item.isSameAs(current);

                        if (audio.audioCacheService.contains(url))
                        {
                            //get current cache info
                            final CacheItem cItem =
                                audio.audioCacheService.getItem(url);

                            //clear download unless allowed on this network
                            if (cItem.isDownloaded()
                                && !(getUnmeteredOnly
                                    && Audio97361.isCached(audio, url)))
                            {
                                audio.audioCacheService.setDownloaded(url, false);
                                refreshNeeded = true;
                            }

                            //requeue queued tracks that can be cached
                            final CacheState cstate = cItem.getState();
                            // Queued items are re-enqueued only if the item can be cached and its
                            // cache info has no error.
                            if (getAny && cstate == CacheState.QUEUED)
                            {
                                if (item.isCacheable()
                                    && !item.getSource().isLiveStream())
                                {
                                    audio.audioCacheService.download(
                                        item.getUrl(),
                                        false,
                                        false
                                    );
                                }
                            }
                            //reset stale playing or streaming state
                            else if (
                                cstate == CacheState.PLAYING
                                || cstate == CacheState.STREAMING
                            )
                            {
                                // PLAYING or STREAMING is stale unless this is the current track
                                // of the playlist the service plays. Stale entries become STOPPED.
                                if (!playing || !self)
                                {
                                    audio.audioCacheService.setStatus(
                                        url,
                                        CacheState.STOPPED
                                    );
                                    refreshNeeded = true;
                                }
                            }//end if clear display/download
                        }//end if cached

                        //mark the current track with its playback state
                        if (playing && self)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(
                                        url,
                                        CacheState.STREAMING
                                    );
                                    refreshNeeded = true;
                                }
                                else
                                {
                                    audio.audioCacheService.setStatus(
                                        url,
                                        CacheState.PLAYING
                                    );
                                    refreshNeeded = true;
                                }
                            }
                            else if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(
                                    url,
                                    CacheState.PAUSED
                                );
                                refreshNeeded = true;
                            }
                        }
                    }//end if audio item not null
                }//end for each playlist item
            }//end if service available
            //no playback service: only check downloads
            else
            {
                //check (all) cached items in playlist
                final int size = audio.playlist.size();

                // Without a playback service no track can be current, so only the download flags
                // are checked.
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    final AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        final String url = item.getUrl();

                        if (audio.audioCacheService.contains(url))
                        {
                            //get current cache info
                            final CacheItem cItem =
                                audio.audioCacheService.getItem(url);

                            //clear download unless allowed on this network
                            if (cItem.isDownloaded()
                                && !(getUnmeteredOnly
                                    && Audio97361.isCached(audio, url)))
                            {
                                audio.audioCacheService.setDownloaded(url, false);
                                refreshNeeded = true;
                            }
                        }//end if cached
                    }//end if audio item not null
                }//end for each playlist item
            }//end else ping cache only
        }//end if can do cache check
        else if (audio.playlist != null)
        {
            //cache service not bound
            final AudioCacheService service = audio.audioCacheService;
        }

        //wrap and return
        return(new Boolean(refreshNeeded));
    }//end doInBackground

    /** Nothing to do on cancel. */
    @Override
    protected final void onCancelled()
    {
    }

    /**
     * Schedules UI update on adapter if necessary.
     *
     * @param result Boolean(true) if adapter needs refresh, otherwise Boolean(false).
     */
    @Override
    protected final void onPostExecute(final Object result)
    {
        // Runs on the UI thread, which is why the adapter is touched here and not in
        // doInBackground.
        final Boolean refreshNeeded = (Boolean) result;

        //check refresh needed
        if (!isCancelled() && refreshNeeded)
        {
            //refresh ui thread
            final BaseAdapter adapter =
                (BaseAdapter) audio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}//end class
