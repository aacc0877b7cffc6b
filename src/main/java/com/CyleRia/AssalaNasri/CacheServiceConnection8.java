/*
 * Connects the activity to the cache service. On connect it stores the service, sets the bound
 * flag and asks the service to load the cache data file named here. On disconnect it clears the
 * flag.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection
{
    final Audio97351 activity;
    CacheServiceConnection8(final Audio97351 activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder binder)
    {
        final ServiceBinder mbinder = (ServiceBinder) binder;
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        this.activity.cacheService = (AudioCacheService) mbinder.getService();
        this.activity.cacheServiceBound = true;
        // Loading is requested only after the service field is set, so later reads of cacheService
        // see the loaded entries' service.
        this.activity.cacheService.requestLoad("Audio97351_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        this.activity.cacheServiceBound = false;
        // Drops the pending task after the service drops.
        this.activity.pendingTask = null;
    }
}
