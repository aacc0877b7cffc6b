/*
 * Handles the tag result for one AudioItem fixed at construction. Title and description always
 * come from the item; artist, album and year come from trackDetails. A null result therefore still
 * opens dialog 2 with the item's own text. The pending request and the task are dropped before the
 * dialog is shown.
 */
package com.CyleRia.AssalaNasri;

/**
 * Audio97355's listener for a track's tags: fills the track info fields (empty when no tags were
 * read) and replaces the progress dialog with the track info dialog.
 */
final class Audio97355TrackDetailsListener implements TrackInfoCallback8 {
	final Audio97355 owner;
	final AudioItem item;

	Audio97355TrackDetailsListener(final Audio97355 owner,final AudioItem item) {
		this.owner=owner;
		this.item=item;
	}

	/**
	 * Fills the info fields for dialog 2, using empty strings when the details are null.
	 */
	@Override public final void onMetadataLoaded(final TrackMetadata trackDetails) {
		owner.removeDialog(3);
		owner.pendingItem=null;
		owner.infoTitle=item.getTitle();
		if(trackDetails!=null) {
			owner.infoArtist=trackDetails.getArtist();
			owner.infoAlbum=trackDetails.getAlbum();
			owner.infoYear=trackDetails.getYear();
		} else {
			owner.infoArtist="";
			owner.infoAlbum="";
			owner.infoYear="";
		}
		// A file has no stream status, so that section stays empty.
		owner.infoFolder="";
		owner.infoDescription=item.getDescription();
		// Set to zero so the dialog opens scrolled to the top instead of at an earlier offset.
		owner.scrollY=0;
		// Set before showDialog so the listeners that clear it pair up with this show.
		owner.infoDialogShown=true;
		owner.playbackTask=null;
		owner.showDialog(2);
	}
}
