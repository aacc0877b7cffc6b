package com.CyleRia.AssalaNasri;

/**
 * Closes dialog 3, shows the info dialog for the track, then copies its title to the status area.
 */
final class PlayTrackTask implements Runnable {
    private final Audio97348 audio;
    private final AudioItem item;
    private final TrackMetadata3 track;

    PlayTrackTask(Audio97348 audio, AudioItem item, TrackMetadata3 track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio97348.loadTrackInfo(audio, item, track);
        Audio97348.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.setTrackTitle(item.getTitle());
    }
}
