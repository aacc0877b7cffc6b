/*
 * Passes the events of one status request for one item to Audio97325. A loaded status goes to
 * applyTrackInfo together with the item it was asked for. Error codes -3 and -1 store the failing
 * source in lastMetadataHtml, and any other code is dropped.
 */
package com.CyleRia.AssalaNasri;

/**
 * Takes a live stream's status for Audio97325's track info dialog, and remembers a stream whose
 * status page could not be had.
 */
final class StreamMetadataCallback implements TrackLoadListener2
{
    private final Audio97325 activity;
    private final AudioItem item;

    StreamMetadataCallback(Audio97325 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata3 metadata)
    {
        activity.applyTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String source, int code)
    {
        switch (code) {
            case -3:
            case -1:
                activity.lastMetadataHtml = source;
                break;
            default:
                break;
        }
    }
}
