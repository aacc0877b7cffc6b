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
        // The cache file is loaded as soon as the service binds, before any refresh uses it.
        this.activity.cacheService = (AudioCacheService) mbinder.getService();
        this.activity.cacheServiceBound = true;
        // Each activity keeps its own cache file name, so activities do not share entries.
        this.activity.cacheService.load("Audio97351_cache.dat");
        Audio97351.access$4800();
    }
    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        this.activity.cacheServiceBound = false;
        // Runs cleanup through access$7800, then access$4800, after the service drops.
        Audio97351.access$7800(this.activity);
        Audio97351.access$4800();
    }
}
