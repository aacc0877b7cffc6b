/*
 * Clears the pending request and the task, takes the title and description from the item, sets
 * every other detail to empty, resets the scroll offset and raises infoDialogShown before dialog 2
 * is shown.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97355's step when a bundled track could not be opened for its tags: the track info dialog
 * shows only the title and description.
 */
final class Audio97355ShowTrackInfoRunnable implements Runnable {
	final Audio97355 owner;
	final AudioItem item;

	Audio97355ShowTrackInfoRunnable(final Audio97355 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	/**
	 * Shows dialog 2 with only title and description, for when no details are loaded.
	 */
	public final void run() {
		owner.removeDialog(3);
		owner.pendingItem=null;
		owner.playbackTask=null;
		owner.infoTitle=item.getTitle();
		owner.infoArtist="";
		owner.infoAlbum="";
		owner.infoYear="";
		owner.infoFolder="";
		owner.infoDescription=item.getDescription();
		owner.scrollY=0;
		// Raised before showDialog, so the dialog's close listeners have a shown state to clear.
		owner.infoDialogShown=true;
		owner.showDialog(2);
	}
}
