package com.CyleRia.AssalaNasri;

final class PlayTrackRunnableB implements Runnable {
	final Audio97355 owner;
	final AudioItem item;
	final TrackMetadata3 loadResult;

	PlayTrackRunnableB(final Audio97355 owner,final AudioItem item,final TrackMetadata3 loadResult) {
		this.owner=owner;
		this.item=item;
		this.loadResult=loadResult;
	}

	/**
	 * Drops the progress dialog, shows the details, then opens dialog 2 with the pending flag set.
	 */
	public final void run() {
		owner.removeDialog(3);
		owner.updateDisplayAndControls(item,loadResult);
		owner.scrollY=0;
		owner.infoDialogShown=true;
		owner.showDialog(2);
		// The shown track's address is checked against the last failed status page; the
		// answer is unused.
		owner.hasNewHtml(item.getUrl());
	}
}
