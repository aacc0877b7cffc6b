/*
 * Service callbacks for the cache binding of Audio97325. A connect stores the service, sets
 * cacheReady and asks for the screen's cache file; a disconnect clears cacheReady and drops
 * loadingTask.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service for Audio97325: takes the service from its binder and has it
 * load the screen's cache file.
 */
final class Audio97325CacheConnection implements ServiceConnection
{
    private final Audio97325 activity;

    Audio97325CacheConnection(Audio97325 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheReady = true;
        // The load is requested on every connect, so each rebind reads the file again; the field
        // and the flag are set first so they are in place when it is requested.
        activity.audioCacheService.requestLoad("Audio97325_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheReady = false;
        activity.loadingTask = null;
    }
}
