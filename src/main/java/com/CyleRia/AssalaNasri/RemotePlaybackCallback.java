/*
 * Receives load results for one AudioItem. A loaded result is passed with that item to
 * Audio97365.onTrackResolved. Error codes -3 and -1 store the raw URL in lastBadHtml; every other
 * code changes nothing.
 */
package com.CyleRia.AssalaNasri;

// Forwards resolved track info to the activity and records the failing URL on errors.
final class RemotePlaybackCallback implements TrackLoadListener2 {
    final Audio97365 activity;
    final AudioItem item;

    RemotePlaybackCallback(Audio97365 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void onTrackLoaded(TrackMetadata3 trackInfo) {
        com.CyleRia.AssalaNasri.Audio97365.onTrackResolved(activity, item, trackInfo);
    }

    @Override
    public void onError(String rawUrl, int httpCode) {
        String msg = "onError: " + httpCode + " for: " + rawUrl;
        switch (httpCode) {
            case -3:
            case -1:
                activity.lastBadHtml = rawUrl;
                break;
        }
    }
}
