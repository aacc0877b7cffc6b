package com.CyleRia.AssalaNasri;

/**
 * Shows the resolved resource, opens the info dialog and records which file it belongs to.
 */
final class Audio97345TrackReadyRunnable implements Runnable {
	
	final Audio97345 owner;
	final TrackMetadata3 resource;
	final AudioItem track;
	
	Audio97345TrackReadyRunnable(Audio97345 owner, AudioItem track, TrackMetadata3 resource) {
		this.owner = owner;
		this.track = track;
		this.resource = resource;
	}
	
	@Override
	public final void run() {
		
		owner.removeDialog(3);
		owner.setTrackInfo(track, resource);
		owner.trackInfoScrollY = 0;
		owner.trackInfoShowing = true;
		// Track ready; show the info dialog
		owner.showDialog(2);
		// The shown track's address is checked against the last failed status page; the answer is unused.
		owner.isNewBadHtml(track.getUrl());
	}
}
