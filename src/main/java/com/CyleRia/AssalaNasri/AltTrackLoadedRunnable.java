/*
 * Replaces dialog 3 with dialog 2 once metadata for an item arrives. The metadata is stored on the
 * activity before showDialog, so dialog 2 is built from it; the item's URL then goes to
 * checkNewHtml.
 */
package com.CyleRia.AssalaNasri;

final class AltTrackLoadedRunnable implements Runnable {
	AltTrackLoadedRunnable(Audio97364 activity, AudioItem item, TrackMetadata3 info) {
		this.activity = activity;
		this.item = item;
		this.callback = info;
	}
	
	final Audio97364 activity;
	final AudioItem item;
	final TrackMetadata3 callback;

	
	@Override
	public final void run() {
		
		activity.removeDialog(3);
		
		Audio97364.setTrackInfo(activity, item, callback);
		Audio97364.resetScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio97364.checkNewHtml(activity, item.getUrl());
	}
}
