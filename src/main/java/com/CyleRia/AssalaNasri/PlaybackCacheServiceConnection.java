/*
 * Binds Audio97359 to its cache service. On connect it stores the service, marks it bound and asks
 * it to load a named cache file; on disconnect it undoes that state.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackCacheServiceConnection implements ServiceConnection {
    final Audio97359 activity;

    PlaybackCacheServiceConnection(Audio97359 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService; a binder of
        // another type throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) rawBinder).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.requestLoad("Audio97359_cache.dat");
        Audio97359.isDebugEnabled();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.serviceBound = false;
        // On disconnect the flag is cleared and the pending task is dropped as well.
        Audio97359.clearPlaylistTask(this.activity);
        Audio97359.isDebugEnabled();
    }
}
