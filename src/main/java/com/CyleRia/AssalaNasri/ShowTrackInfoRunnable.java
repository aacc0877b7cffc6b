/*
 * Shows the track info dialog for an item using only the item's own title and description. It
 * removes dialog 3, clears the load state, blanks the album, artist, year and owner fields, resets
 * the scroll and then shows dialog 2.
 */
package com.CyleRia.AssalaNasri;

final class ShowTrackInfoRunnable implements Runnable
{
    final Audio97351 owner;
    final AudioItem item;
    ShowTrackInfoRunnable(final Audio97351 a_owner,
                          final AudioItem a_item)
    {
        this.owner = a_owner;
        this.item = a_item;
    }
    
    // Interface
    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        this.owner.trackInfoItem = null;
        this.owner.loadTask = null;
        this.owner.trackName = this.item.getTitle();
        // Blanked so no values from an earlier track appear in the dialog.
        this.owner.albumName = "";
        this.owner.artistName = "";
        this.owner.yearText = "";
        this.owner.ownerText = "";
        this.owner.detailText = this.item.getDescription();
        this.owner.scrollPosition = 0;
        this.owner.dialogShowing = true;
        this.owner.showDialog(2);
    }
}
