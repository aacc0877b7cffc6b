/*
 * Opens dialog 2 with only the item's own title and description, with artist, album, year and
 * shoutcast left blank. Before that it drops dialog 3, the pending item and the task.
 */
package com.CyleRia.AssalaNasri;

final class PrepareTrackRunnable implements Runnable {
	private final Audio97338 owner;
	final AudioItem item;

	PrepareTrackRunnable(Audio97338 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	public final void run() {
		this.owner.removeDialog(3);
		this.owner.pendingTrackInfoItem = null;
		this.owner.infoTask = null;
		this.owner.trackInfoTitle = this.item.getTitle();
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.getDescription();
		// The scroll is reset so the dialog opens at the top.
		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
