package com.CyleRia.AssalaNasri;

final class TrackLoadedRunnable2 implements Runnable {
	/**
	 * Runs the step after track metadata arrives: the loading dialog goes, the info dialog opens,
	 * and the item's address is checked against the one that last failed.
	 */
	TrackLoadedRunnable2(Audio97363 activity, AudioItem item, TrackMetadata3 info) {
		this.activity = activity;
		this.item = item;
		this.callback = info;
	}
	
	final Audio97363 activity;
	final AudioItem item;
	final TrackMetadata3 callback;
	
	
	
	@Override
	public final void run() {
		
		// Dialog 3 is dismissed before dialog 2 is shown so both are never on screen together.
		activity.removeDialog(3);
		
		activity.applyTrackInfo(item, callback);
		Audio97363.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio97363.checkNewMetadata(activity, item.getUrl());
	}
}
