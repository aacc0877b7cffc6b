package com.CyleRia.AssalaNasri;

/** Receives the result of loading a track for Audio97361. */
final class TrackPlaybackListener implements TrackLoadListener2
{
    /** Outer Audio instance. */
    final Audio97361 audio;

    /** Track being loaded. */
    final AudioItem item;

    /**
     * Creates the track load callback.
     *
     * @param audio The Audio activity.
     * @param item Track being loaded.
     */
    TrackPlaybackListener(final Audio97361 audio, final AudioItem item)
    {
        // The item is kept so the load result can be matched to the track that requested it.
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackMetadata3 metadata)
    {
        // Passes on the item captured at construction together with the metadata, so the activity
        // knows which track the result belongs to.
        Audio97361.postTrackInfo(audio, item, metadata);
    }

    @Override
    public final void onError(final String url, final int errorCode)
    {
        final String message = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 record the URL in lastErrorHtml. Every other code leaves the
        // previous value in place.
        switch (errorCode)
        {
            case -3:
            case -1:
                audio.lastErrorHtml = url;
                break;
            default:
                break;
        }
    }
}//end class
