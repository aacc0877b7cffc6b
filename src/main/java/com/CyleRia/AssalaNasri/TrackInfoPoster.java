/*
 * applyTrackInfo fills the fields before showDialog(2), and scrollY goes back to 0, so the dialog
 * opens at the top with the new status. showingTrackInfo becomes true at the same time.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97353's step on the main thread after a stream's status was read: the progress dialog
 * gives way to the track info dialog with the status filled in.
 */
final class TrackInfoPoster implements Runnable {
	final Audio97353 owner;
	final AudioItem item;
	final TrackMetadata3 metadata;

	TrackInfoPoster(final Audio97353 owner,final AudioItem item,final TrackMetadata3 metadata) {
		this.owner=owner;
		this.item=item;
		this.metadata=metadata;
	}

	public final void run() {
		owner.removeDialog(3);
		owner.applyTrackInfo(item,metadata);
		owner.scrollY=0;
		owner.showingTrackInfo=true;
		owner.showDialog(2);
	}
}
