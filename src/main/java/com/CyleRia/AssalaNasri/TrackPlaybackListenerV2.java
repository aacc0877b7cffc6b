package com.CyleRia.AssalaNasri;

/** Receives the result of loading a track for Audio97362. */
final class TrackPlaybackListenerV2 implements TrackLoadListener2
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /** Track being loaded. */
    final AudioItem item;

    /**
     * Creates the track load callback.
     *
     * @param audio The Audio activity.
     * @param item Track being loaded.
     */
    TrackPlaybackListenerV2(final Audio97362 audio, final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final TrackMetadata3 metadata)
    {
        // Passes on the item captured at construction, so the activity knows which track the
        // metadata belongs to.
        audio.handleTrackLoaded(item, metadata);
    }

    @Override
    public final void onError(final String url, final int errorCode)
    {
        final String message = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 record the URL in lastErrorHtml. Other codes leave the previous
        // value in place.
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
