/*
 * Binds the cache service for an Audio97361 activity. Connect saves the service, sets serviceReady
 * and requests a load of "Audio97361_cache.dat"; disconnect clears serviceReady and drops the
 * pending load task through clearPendingLoadTask.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3
        implements ServiceConnection {
    final Audio97361 activity;

    CacheServiceConnectionAlt3(Audio97361 audio97361) {
        this.activity = audio97361;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceReady = true;
        this.activity.audioCacheService.requestLoad("Audio97361_cache.dat");
        Audio97361.isDebugEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService itself is not cleared, so serviceReady is the flag that tells whether
        // it is bound.
        this.activity.serviceReady = false;
        Audio97361.clearPendingLoadTask(this.activity);
        Audio97361.isDebugEnabled();
    }
}
