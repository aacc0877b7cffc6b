package com.CyleRia.AssalaNasri;

final class ShowTrackInfoRunnable2 implements Runnable {
	final Audio97354 owner;
	final AudioItem item;

	ShowTrackInfoRunnable2(final Audio97354 owner,final AudioItem item) {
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
		owner.infoDialogShown=true;
		owner.showDialog(2);
	}
}
