package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callback for AudioCacheService connection. */
final class CacheServiceConnection13 implements ServiceConnection
{
    /** Outer Audio instance. */
    final Audio97362 audio;

    /**
     * Creates a cache service connection object.
     *
     * @param activity The Audio activity running the service.
     */
    CacheServiceConnection13(final Audio97362 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
        final IBinder service)
    {
        //bind cache service and load cache state file
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Ready is set before the load request, so callers can use the service while the state
        // file loads.
        audio.serviceReady = true;
        audio.audioCacheService.requestLoad("Audio97362_cache.dat");
        Audio97362.isDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // The flag is cleared before onCacheServiceLost so the handler sees the service as
        // unavailable.
        audio.serviceReady = false;
        audio.onCacheServiceLost();
        Audio97362.isDebugEnabled();
    }
}//end class
