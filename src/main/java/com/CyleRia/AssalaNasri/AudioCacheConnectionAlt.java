/*
 * Keeps a PlayerActivityAlt's cache-service fields in step with the binding. Connecting stores the
 * service and requests a fixed cache file. Disconnecting clears the bound flag and the service;
 * both paths then refresh playback state.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection
@SuppressWarnings("all")
final class AudioCacheConnectionAlt implements ServiceConnection
{
	final PlayerActivityAlt activity;
	
	AudioCacheConnectionAlt(PlayerActivityAlt playerActivity)
	{
		activity = playerActivity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Stored first because the requestLoad call below reaches the service through this field.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheBound = true;
		
		// Request cache load
		activity.audioCacheService.requestLoad("Audio97337_cache.dat");
		
		// Refresh UI
		activity.refreshPlaybackState();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheBound = false;
		PlayerActivityAlt.clearService(activity);
		activity.refreshPlaybackState();
	}
}
