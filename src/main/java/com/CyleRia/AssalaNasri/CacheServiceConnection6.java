/*
 * Connects Audio97346 to its cache service: on connect it stores the service taken from the binder
 * and asks it to load "Audio97346_cache.dat"; on disconnect it resets the flag and clears the
 * activity's cache state.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio97346 activity;

    CacheServiceConnection6(Audio97346 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws ClassCastException.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder)iBinder).getService();
        this.activity.unusedFlag = true;
        this.activity.audioCacheService.requestLoad("Audio97346_cache.dat");
        Audio97346.isDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.unusedFlag = false;
        // Leaves audioCacheService as it is; only the flag and the cache state are reset.
        this.activity.clearCacheState();
        Audio97346.isDebugEnabled();
    }
}
