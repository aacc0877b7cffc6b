/*
 * Passes a loaded track, together with the item this listener was built for, to
 * Audio97348.showTrackInfoFor. Errors show nothing to the user; they can only record the failing
 * track id on the screen.
 */
package com.CyleRia.AssalaNasri;

final class TrackEventListener implements TrackLoadListener2 {
    private final Audio97348 audio;
    private final AudioItem item;

    TrackEventListener(Audio97348 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata3 track) {
        Audio97348.showTrackInfoFor(audio, item, track);
    }

    @Override
    public final void onError(String trackId, int error) {
        String logMsg = "onError: " + error + " for: " + trackId;
        // Only codes -1 and -3 set lastHtml; every other code leaves it unchanged.
        switch (error) {
            case -1:
            case -3:
                audio.lastHtml = trackId;
                break;
            default:
                break;
        }
    }
}
