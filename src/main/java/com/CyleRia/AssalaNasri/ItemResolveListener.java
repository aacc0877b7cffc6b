/*
 * Handles the result of resolving one AudioItem for a PlayerActivity. On success the item and its
 * metadata go to the activity's onTrackMetadata handler. On an error coded -3 or -1, the failing
 * URI is stored in lastError.
 */
package com.CyleRia.AssalaNasri;

// Item resolve listener
@SuppressWarnings("all")
final class ItemResolveListener implements TrackLoadListener2
{
    final PlayerActivity activity;
    final AudioItem item;
    
    ItemResolveListener(PlayerActivity playerActivity, AudioItem audioItem)
    {
        activity = playerActivity;
        item = audioItem;
    }
    
    @Override
    public final void onTrackLoaded(TrackMetadata3 metadata)
    {
        PlayerActivity.onTrackMetadata(activity, item, metadata);
    }
    
    @Override
    public final void onError(String uri, int errorCode)
    {
        String error = "onError: " + errorCode + " for: " + uri;
        
        // Any other code is ignored and leaves lastError unchanged.
        switch (errorCode)
        {
            case -3:
            case -1:
                activity.lastError = uri;
                break;
            default:
                break;
        }
    }
}
