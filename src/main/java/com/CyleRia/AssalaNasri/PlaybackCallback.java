/*
 * Receives load results for one AudioItem. A loaded result is handed with that item to
 * Audio97364.postTrackInfo. Error codes -3 and -1 store the raw URL in lastBadHtml; every other
 * code leaves the activity untouched.
 */
package com.CyleRia.AssalaNasri;

// Forwards resolved track info to the activity and records the failing URL on errors.
final class PlaybackCallback implements TrackLoadListener2 {
    final Audio97364 activity;
    final AudioItem item;

    PlaybackCallback(Audio97364 activity, AudioItem i) {
        this.activity = activity;
        item = i;
    }

    @Override
    public void onTrackLoaded(TrackMetadata3 trackInfo) {
        com.CyleRia.AssalaNasri.Audio97364.postTrackInfo(activity, item, trackInfo);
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
