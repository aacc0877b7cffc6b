/*
 * Keeps a PlayerActivity's cache-service fields in step with the binding. Connecting stores the
 * service, marks it bound, requests a fixed cache file and refreshes playback state. Disconnecting
 * clears the flag and the service, then refreshes again.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection
@SuppressWarnings("all")
final class AudioCacheConnection implements ServiceConnection
{
    final PlayerActivity activity;
    
    AudioCacheConnection(PlayerActivity playerActivity)
    {
        activity = playerActivity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheBound = true;
        
        // Request cache load
        activity.cacheService.requestLoad("Audio97330_cache.dat");
        
        // Refresh UI
        activity.refreshPlaybackState();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        PlayerActivity.clearService(activity);
        activity.refreshPlaybackState();
    }
}
