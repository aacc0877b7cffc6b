/*
 * Passes the result of resolving one AudioItem to a PlayerActivityAlt. Loaded metadata goes to
 * onTrackMetadata along with the item. Error codes -3 and -1 store the URI in lastError; other
 * codes change nothing.
 */
package com.CyleRia.AssalaNasri;

// Item resolve listener
@SuppressWarnings("all")
final class ItemResolveListenerAlt implements TrackLoadListener2
{
	final PlayerActivityAlt activity;
	final AudioItem item;
	
	ItemResolveListenerAlt(PlayerActivityAlt playerActivity, AudioItem audioItem)
	{
		activity = playerActivity;
		item = audioItem;
	}
	
	@Override
	public final void onTrackLoaded(TrackMetadata3 metadata)
	{
		PlayerActivityAlt.onTrackMetadata(activity, item, metadata);
	}
	
	@Override
	public final void onError(String uri, int errorCode)
	{
		String error = "onError: " + errorCode + " for: " + uri;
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
