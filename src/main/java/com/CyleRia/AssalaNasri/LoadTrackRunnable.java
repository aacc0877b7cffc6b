/*
 * Swaps dialog 3 for dialog 2 showing the item's track info, resetting the scroll so it opens at
 * the top, then passes the item's URL to hasChangedHtml.
 */
package com.CyleRia.AssalaNasri;

final class LoadTrackRunnable implements Runnable {
	final Audio97338 owner;
	final AudioItem item;
	final TrackMetadata3 result;

	LoadTrackRunnable(Audio97338 owner, AudioItem item, TrackMetadata3 result) {
		this.owner = owner;
		this.item = item;
		this.result = result;
	}

	public final void run() {
		owner.removeDialog(3);
		owner.setTrackInfo(item, result);
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
		owner.hasChangedHtml(item.getUrl());
	}
}
