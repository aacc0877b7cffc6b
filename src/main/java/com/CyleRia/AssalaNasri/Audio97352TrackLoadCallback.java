/*
 * Load listener for Audio97352. A finished load goes to the owner's postTrackInfo together with
 * the item the listener was built for. An error may store the failing file name on the owner.
 */
package com.CyleRia.AssalaNasri;

/**
 * Passes loaded metadata to the owner and records which file failed to load.
 */
final class Audio97352TrackLoadCallback implements TrackLoadListener2
{
    final Audio97352 owner;
    final AudioItem item;
    Audio97352TrackLoadCallback(final Audio97352 a_owner, final AudioItem a_item)
    {
        this.owner = a_owner;
        this.item = a_item;
    }
    
    // Interface
    @Override
    public final void onTrackLoaded(final TrackMetadata3 a_track)
    {
        // The item and the tags are passed on unchanged, and a null a_track is forwarded as is.
        this.owner.postTrackInfo(this.item, a_track);
    }
    
    // Interface
    @Override
    public final void onError(final String a_filename, final int a_status)
    {
        // Built but never shown or logged.
        final String info = "onError: " + a_status + " for: " + a_filename;
        switch (a_status)
        {
            // Only statuses -3 and -1 record the failing file; other codes are ignored.
            case -3:
            case -1:
                // Only the latest failing file is kept; a later error overwrites it.
                this.owner.errorFilename = a_filename;
                break;
            default:
                break;
        }
    }
}
