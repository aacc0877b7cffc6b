/*
 * Receives the result of loading one track for Audio97346: a loaded result goes to loadTrackInfo
 * with the track, and error codes -1 or -3 store the failing URL in the activity.
 */
package com.CyleRia.AssalaNasri;

final class PlayerCallback implements TrackLoadListener2 {
    final Audio97346 activity;
    final AudioItem track;

    PlayerCallback(Audio97346 audio, AudioItem item) {
	activity= audio;
	track= item;
    }

    public void onTrackLoaded(TrackMetadata3 result) {
	activity.loadTrackInfo(track, result);
    }

    public void onError(String url, int error) {
	String m= "onError: "+error+" for: "+url;
	// Every other error code is ignored.
	switch (error) {
	case -1:
	case -3:
	    activity.lastHtml= url;
	    break;
	}
    }
}
