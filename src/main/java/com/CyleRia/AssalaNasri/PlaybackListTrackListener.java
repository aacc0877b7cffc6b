/*
 * Listener for one item's track load on Audio97359. A result goes to postTrackInfo, and error
 * codes -3 and -1 store the passed string in lastBadHtml.
 */
package com.CyleRia.AssalaNasri;

final class PlaybackListTrackListener implements TrackLoadListener2 {
    final Audio97359 activity;
    final AudioItem item;

    PlaybackListTrackListener(Audio97359 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackMetadata3 result) {
        // The item captured at construction is paired with the loaded result.
        this.activity.postTrackInfo(this.item, result);
    }

    @Override
    public void onError(String user, int reason) {
        String message = "onError: " + reason + " for: " + user;
        switch (reason) {
            case -3:
            case -1:
                // Other error codes leave lastBadHtml untouched.
                this.activity.lastBadHtml = user;
                break;
            default:
                break;
        }
    }
}
