/*
 * Shows dialog 2 for an item with its loaded metadata. Dialog 3 is removed first, setTrackInfo
 * fills the activity's fields and the scroll is reset. isNewHtml is then called with the item's
 * URL after the dialog is requested, and its result is not used.
 */
package com.CyleRia.AssalaNasri;

final class TrackDialogRunnable implements Runnable
{
    final Audio97351 owner;
    final AudioItem item;
    final TrackMetadata3 track;
    TrackDialogRunnable(final Audio97351 a_owner,
                        final AudioItem a_item,
                        final TrackMetadata3 a_track)
    {
        this.owner = a_owner;
        this.item = a_item;
        this.track = a_track;
    }
    
    // Interface
    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        this.owner.setTrackInfo(this.item, this.track);
        this.owner.scrollPosition = 0;
        this.owner.dialogShowing = true;
        this.owner.showDialog(2);
        this.owner.isNewHtml(this.item.getUrl());
    }
}
