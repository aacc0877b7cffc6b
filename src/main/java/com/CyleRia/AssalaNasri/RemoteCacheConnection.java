/*
 * Binding stores the AudioCacheService on the Audio97365 activity, sets cacheEnabled and asks the
 * service to load "Audio97365_cache.dat". Disconnection clears cacheEnabled and drops the
 * backgroundTask reference without cancelling the task.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// CacheConnection (onServiceConnected)
// Connects to the cache service and loads persisted cache data.
final class RemoteCacheConnection implements ServiceConnection {
    final Audio97365 activity;

    RemoteCacheConnection(Audio97365 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService; otherwise a cast throws
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheEnabled = true;
        activity.audioCacheService.requestLoad("Audio97365_cache.dat");
        com.CyleRia.AssalaNasri.Audio97365.isDebugEnabled();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheEnabled = false;
        activity.backgroundTask = null;
        com.CyleRia.AssalaNasri.Audio97365.isDebugEnabled();
    }
}
