/*
 * Track-load listener for one Audio97358 item. A loaded result goes to showTrackInfo with the
 * captured item; error codes -3 and -1 save the passed string as lastHtml, and other codes change
 * nothing.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackTrackListener implements TrackLoadListener2 {
    final Audio97358 activity;
    final AudioItem item;

    PlaybackTrackListener(Audio97358 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackMetadata3 result) {
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public void onError(String user, int reason) {
        String message = "onError: " + reason + " for: " + user;
        switch (reason) {
            case -3:
            case -1:
                this.activity.lastHtml = user;
                break;
            default:
                break;
        }
    }
}
