/*
 * Forwards loaded metadata for one AudioItem to the Audio97360 activity. On error it records the
 * failing key in lastHtml only for codes -3 and -1.
 */
package com.CyleRia.AssalaNasri;

final class ItemErrorListener
        implements TrackLoadListener2 {
    final Audio97360 activity;
    final AudioItem item;

    ItemErrorListener(Audio97360 audio97360, AudioItem audioItem) {
        this.activity = audio97360;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata3 loaded) {
        this.activity.deliverTrackInfo(this.item, loaded);
    }

    @Override
    public final void onError(String key, int error) {
        String message = "onError: " + error + " for: " + key;
        switch (error) {
            case -3:
            case -1:
                // Any other code, including 0, leaves lastHtml unchanged.
                this.activity.lastHtml = key;
                break;
            default:
                break;
        }
    }
}
